/*
 * Robolectric tests for the start screen's buttons. Picking a photo opens BackgroundCutActivity
 * with the path in "pic1". My Images opens MyAIImageActivity, and back opens the exit screen
 * instead of closing the app.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity.MyAIImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Built when the field is initialised. JUnit makes a new instance for each test method, so
     * every test gets a fresh activity.
     */
    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

    @Test
    public void pickedPhotoOpensTheMaskEditor() throws Exception {
        // The only image in the public Pictures folder, so the picker shows it at position 0.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btnPickPhoto).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's content view holds the GridView as its first child.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Picks position 0 with a null view and id 0.
        grid.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("pic1"));
    }

    @Test
    public void myImagesAndBackOpenTheirScreens() {
        activity.findViewById(R.id.btnMyImages).performClick();
        assertEquals(MyAIImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(ExitAdsDisplayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
