/*
 * Robolectric test for the final image screen. It loads the file named by the "FinalImage" extra
 * into an ImageView, then shares it twice: first into a failing MediaStore stream, which gives a
 * toast, then into a working one, which opens a chooser.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareAIImageActivityTest {

    @Test
    public void showsTheFinalImageAndSharesIt() throws Exception {
        // A 30x12 PNG named in the cut_ pattern the edit screen saves with. Its width is checked
        // below to show the file was loaded.
        String path = EditEffectActivityTest.png("cut_20260101120000.png", 30, 12).getAbsolutePath();
        ShareAIImageActivity a = Robolectric.buildActivity(ShareAIImageActivity.class,
                new Intent().putExtra("FinalImage", path)).setup().get();
        assertEquals(30, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.finalImage)).getDrawable()).getBitmap().getWidth());
        // The first share's insert gets id 1, and its stream fails, so nothing starts and a toast
        // shows.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), EditEffectActivityTest.full());
        a.findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Image Not Shared", ShadowToast.getTextOfLatestToast());
        // The retry inserts again and gets id 2, whose bytes land in copy.
        Uri stored = Uri.parse("content://media/external/images/media/2");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(stored, copy);
        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(copy.size() > 0);
    }
}
