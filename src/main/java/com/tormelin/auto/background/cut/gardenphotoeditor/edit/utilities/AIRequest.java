package com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities;

import android.graphics.Bitmap;

/**
 * A job for the renderer: a code and, for some codes, a bitmap.
 */
public class AIRequest {
    private final int code;
    private final Bitmap bitmap;

    public AIRequest(int code) {
        this(code, null);
    }

    public AIRequest(int code, Bitmap bitmap) {
        this.code = code;
        this.bitmap = bitmap;
    }

    public int getCode() {
        return code;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
