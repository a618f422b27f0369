/*
 * Robolectric tests for the edit screen. Before each test, a 40x20 PNG is written to external
 * storage and its path is passed as the "ChangeBackround" extra. The renderer is then pulled out
 * of the GLSurfaceView so each test can call its callbacks itself on the test thread. The tests
 * cover saving through the toolbar action, the two tool toggles, back handling with the discard
 * dialog, and the FIT placement math.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.camera.AISurfaceView;
import com.tormelin.auto.background.cut.gardenphotoeditor.start.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditEffectActivityTest {
    private EditEffectActivity activity;
    private GLSurfaceView.Renderer gl;

    /**
     * Writes a blank ARGB_8888 bitmap of w by h as a PNG in the external storage root, replacing
     * any file of that name. It is static so the share test can reuse it.
     */
    static File png(String name, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    // storage that is full: writing fails, and so does the close that the image store checks
    static java.io.OutputStream full() {
        return new java.io.OutputStream() {
            @Override public void write(int b) throws java.io.IOException { throw new java.io.IOException("no space left"); }
            @Override public void close() throws java.io.IOException { throw new java.io.IOException("no space left"); }
        };
    }

    @Before
    public void start() throws Exception {
        // The 2:1 aspect of this 40x20 image sets the fitted size checked later: 100x50 inside a
        // 100x200 surface.
        Intent i = new Intent().putExtra("ChangeBackround", png("tempChangeBackround.png", 40, 20).getAbsolutePath());
        activity = Robolectric.buildActivity(EditEffectActivity.class, i).setup().get();
        // GLSurfaceView has no public getter for its renderer, so the private field is read by
        // reflection. If the field is renamed, setup fails with NoSuchFieldException.
        Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        gl = (GLSurfaceView.Renderer) f.get(activity.findViewById(R.id.glv));
    }

    /**
     * Calls the renderer callbacks in their lifecycle order, created, then changed, then draw,
     * passing null GL and EGLConfig arguments.
     */
    private void frame(int w, int h) {
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, w, h);
        gl.onDrawFrame(null);
    }

    /**
     * Fires the toolbar menu item whose id is 2137, draws one more frame, and idles the main
     * looper so posted work runs. It returns the activity started next, or null if none started.
     */
    private Intent done() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(2137, 0);
        gl.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstFrameShowsTheImageFittedAndDoneSavesNotifiesAndShares() {
        // A 40x20 image in a 100x200 surface scales by 100/40 = 2.5 to 100x50, so the saved file
        // is 100x50.
        frame(100, 200);
        Intent next = done();
        assertEquals(ShareAIImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("FinalImage"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), Utils.appName), saved.getParentFile());
        // Saved names are cut_ followed by 14 digits and .png.
        assertTrue(saved.getName(), saved.getName().matches("cut_\\d{14}\\.png"));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.save_image_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After a second save there are two notifications, so each save posts its own instead of
        // replacing the first.
        done();
        assertEquals(2, shadowOf(activity.getSystemService(NotificationManager.class)).size());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Advances fake time by 300 ms so that work posted with a delay after the click also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Asserts that toggle on is checked and toggle off is not, that panel is visible, and that
     * panel hidden is GONE.
     */
    private void assertTool(int on, int panel, int off, int hidden) {
        assertTrue(((ToggleButton) activity.findViewById(on)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(off)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(hidden).getVisibility());
    }

    @Test
    public void togglesKeepOneCheckedAndShowTheirPanel() {
        click(R.id.secondTool);
        assertTool(R.id.secondTool, R.id.secondControlPanel, R.id.firstTool, R.id.firstControlPanel);
        // Clicking the tool that is already checked leaves it checked, so one toggle always stays
        // on.
        click(R.id.secondTool);
        assertTool(R.id.secondTool, R.id.secondControlPanel, R.id.firstTool, R.id.firstControlPanel);
        click(R.id.firstTool);
        assertTool(R.id.firstTool, R.id.firstControlPanel, R.id.secondTool, R.id.secondControlPanel);
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void backReturnsToFirstToolThenAsksReviewStaysDiscardLeaves() {
        click(R.id.secondTool);
        // With the second tool active, back returns to the first tool and does not leave the
        // screen.
        activity.onBackPressed();
        assertTool(R.id.firstTool, R.id.firstControlPanel, R.id.secondTool, R.id.secondControlPanel);
        // Back on the first tool opens the discard dialog.
        activity.onBackPressed();
        AlertDialog d = dialog();
        assertEquals(activity.getString(R.string.discard_change_message), ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.review), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive "review" button only dismisses the dialog, and the activity keeps running.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertFalse(activity.isFinishing());
        click(R.id.secondTool);
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which reaches its navigation button
        // without knowing its id. Unlike back, this shows the dialog straight away even with the
        // second tool selected.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        d = dialog();
        assertEquals(activity.getString(R.string.discard), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative "discard" button finishes the activity.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fitKeepsTheWholeImageCentredAtItsAspect() {
        // The result is {x, y, width, height}. For 40x20 in 100x200 the width fills: 100x50,
        // centred at y = (200-50)/2 = 75. For 20x40 in 300x200 the height fills: 100x200, centred
        // at x = (300-100)/2 = 100.
        assertArrayEquals(new int[]{0, 75, 100, 50}, AISurfaceView.DimensionProcessors.FIT.place(40, 20, 100, 200));
        assertArrayEquals(new int[]{100, 0, 100, 200}, AISurfaceView.DimensionProcessors.FIT.place(20, 40, 300, 200));
    }
}
