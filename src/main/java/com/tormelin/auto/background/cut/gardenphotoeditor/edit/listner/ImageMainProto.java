package com.tormelin.auto.background.cut.gardenphotoeditor.edit.listner;

import android.graphics.Bitmap;

/**
 * The screen that shows the rendered image. The renderer hands it the image it read back.
 */
public interface ImageMainProto {
    void shareBitmap(Bitmap bitmap);
}
