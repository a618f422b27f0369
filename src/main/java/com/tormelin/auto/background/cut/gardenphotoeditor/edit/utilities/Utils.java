/*
 * Saves a bitmap as a PNG file in an external-storage folder named by the start package's appName,
 * creating the folder when needed.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    /**
     * Writes name.png into the app's folder on external storage, the one MyAIImageActivity lists.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String name, Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils.appName);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write error the trace is printed, and the same File is returned either way.
            e.printStackTrace();
        }
        return file;
    }
}
