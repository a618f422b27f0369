/*
 * Robolectric tests for the gallery of saved images, which lives in the Utils.appName folder under
 * external storage. They check the thumbnails shown in a GridView, deleting with a confirm dialog,
 * and sharing: a failed MediaStore copy gives a toast, and a successful one opens a chooser. They
 * also check that back finishes the screen and that resuming rereads the folder.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAIImageActivityTest {
    File dir = new File(Environment.getExternalStorageDirectory(), Utils.appName);

    /**
     * Creates the folder first, since the test that starts with no folder depends on it being
     * absent until now.
     */
    void png(String name, int w, int h) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Idles the main looper so adapter updates land, then measures and lays out the grid by hand
     * so it creates child views for getChildAt.
     */
    GridView grid(MyAIImageActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView g = a.findViewById(R.id.grdImages);
        g.measure(480, 1600);
        g.layout(0, 0, 480, 1600);
        return g;
    }

    Bitmap thumb(GridView g, int i) {
        return ((BitmapDrawable) ((ImageView) g.getChildAt(i).findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    /**
     * Always acts on the first cell. The button argument picks which dialog button is clicked.
     */
    void delete(MyAIImageActivity a, int button) {
        grid(a).getChildAt(0).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThumbnailsDeletesAndShares() throws Exception {
        png("a.png", 400, 300);
        png("b.png", 300, 400);
        MyAIImageActivity a = Robolectric.buildActivity(MyAIImageActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.native_ad_container)).getChildCount());
        GridView g = grid(a);
        assertEquals(2, g.getAdapter().getCount());
        Bitmap t0 = thumb(g, 0), t1 = thumb(g, 1);
        // The 400x300 and 300x400 images give thumbnails of 200x150 and 150x200, halved with their
        // aspect kept, so the widths sum to 350 in either order.
        assertEquals(200 + 150, t0.getWidth() + t1.getWidth());
        assertEquals(t0.getWidth(), t1.getHeight());
        // The grid order is not fixed, so the file behind the first cell is found from its
        // thumbnail width: 200 means a.png.
        File first = new File(dir, t0.getWidth() == 200 ? "a.png" : "b.png");

        // The negative button keeps the file and the grid entry.
        delete(a, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, dir.list().length);
        assertEquals(2, grid(a).getAdapter().getCount());
        delete(a, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, dir.list().length);
        assertFalse(first.exists());
        assertEquals(1, grid(a).getAdapter().getCount());

        // Each share inserts a new media row. The first gets id 1 and is given a stream that
        // fails, so no chooser opens and a toast shows.
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), EditEffectActivityTest.full());
        grid(a).getChildAt(0).findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Image Not Shared", ShadowToast.getTextOfLatestToast());
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Uri uri = Uri.parse("content://media/external/images/media/2");
        // The second share gets row id 2, whose copy lands in this buffer.
        shadowOf(a.getContentResolver()).registerOutputStream(uri, sent);
        grid(a).getChildAt(0).findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.size() > 0);

        a.findViewById(R.id.aiBtnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noFolderShowsNothingThenResumeRereads() throws Exception {
        ActivityController<MyAIImageActivity> c = Robolectric.buildActivity(MyAIImageActivity.class).setup();
        assertEquals(0, grid(c.get()).getChildCount());
        png("c.png", 50, 500);
        c.pause().resume();
        assertEquals(1, grid(c.get()).getAdapter().getCount());
    }
}
