/*
 * Runs ChangeBackImageActivity at a 360x640 dp screen on a 100x50 cut image, a transparent bitmap
 * with an M-coloured rectangle, saved as tempcut.png. The frame's size, measured after setup,
 * fixes the sticker geometry (W, cx, cy, T) that the touch points are worked out from. Touches go
 * straight to the background frame, and px() renders a view to read back a single pixel. Tests
 * cover sticker handles, preset and gallery backgrounds, saving on Next, and the progress dialog's
 * line colours.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.GridView;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.auto.background.cut.gardenphotoeditor.R;
import com.tormelin.auto.background.cut.gardenphotoeditor.CustomProgress.*;
import java.io.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import static android.os.Environment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChangeBackImageActivityTest {
  /**
   * M is the cut subject's colour; WH is what the frame shows where neither sticker nor a chosen
   * background covers it.
   */
  static final int M = 0xFFFF00FF, WH = Color.WHITE;
  ChangeBackImageActivity a;
  ViewGroup f, sc;
  /**
   * T = cy - W/4: a 2:1 cut shown as wide as the frame is W/2 tall, so its top edge is W/4 above
   * the centre.
   */
  float W, cx, cy, T;

  static void save(Bitmap b, File to) throws IOException {
    to.getParentFile().mkdirs();
    // Creates the parent folders first, since the test writes into folders such as Pictures/Camera
    // that may not exist.
    try (OutputStream o = new FileOutputStream(to)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }

  static Bitmap bmp(int w, int h, int c) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(c);
    return b;
  }

  @Before public void start() throws IOException {
    Bitmap cut = bmp(100, 50, 0);
    Paint p = new Paint();
    p.setColor(M);
    new Canvas(cut).drawRect(5, 5, 95, 45, p);
    File file = new File(getExternalStorageDirectory(), "tempcut.png");
    save(cut, file);
    a = Robolectric.buildActivity(ChangeBackImageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
        ChangeBackImageActivity.class).putExtra("cut_image_path", file.getPath()).addFlags(603979776)).setup().get();
    f = a.findViewById(R.id.backgroundFrame);
    sc = a.findViewById(R.id.stickerContainer);
    W = f.getWidth();
    cx = W / 2;
    cy = f.getHeight() / 2f;
    T = cy - W / 4;
  }

  /**
   * Runs main-looper tasks posted within the next 50 ms, such as dialog and click handling.
   */
  void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

  /**
   * Action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2).
   */
  void ev(int act, float x, float y) { f.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, x, y, 0)); }

  void drag(float x, float y, float x1, float y1) { ev(0, x, y); ev(2, x1, y1); ev(1, x1, y1); idle(); }

  void tap(float x, float y) { drag(x, y, x, y); }

  static int px(View v, float x, float y) {
    Bitmap b = bmp(v.getWidth(), v.getHeight(), 0);
    v.draw(new Canvas(b));
    // Draws the view into a fresh transparent bitmap of its size, so the pixel shows exactly what
    // the view itself paints.
    return b.getPixel((int) x, (int) y);
  }

  @Test public void stickerDragCopyScaleRotateSelectDelete() {
    assertEquals(1, sc.getChildCount());
    // Setup places one sticker centred in the frame.
    assertEquals(M, px(f, cx, cy));
    drag(cx, cy, cx, cy + 40);
    tap(W - 2, T + 42); // copy handle of the moved sticker
    assertEquals(2, sc.getChildCount());
    View s2 = sc.getChildAt(1);
    // The copy's corner handle sits (dx, dy) from the centre; moving it to (-dy/2, dx/2) turns
    // that offset a quarter turn and halves it.
    float dx = W / 2 - 2, dy = W / 4 - 2;
    drag(cx + dx, cy + dy, cx - dy / 2, cy + dx / 2); // copy's handle: half size, 90 degrees
    // The turned copy is now tall and narrow: it covers 70 px above the centre but not 100 px to
    // the right.
    assertEquals(M, px(f, cx, cy - 70));
    assertEquals(WH, px(f, cx + 100, cy - 70));
    tap(cx + 120, cy); // misses the copy, selects the first
    tap(2, T + 42); // its delete handle
    assertEquals(1, sc.getChildCount());
    // Deleting the first sticker leaves the copy as the only child.
    assertSame(s2, sc.getChildAt(0));
    tap(cx + 40, cy - 85); // copy's delete corner: out of edit, so this selects it
    tap(5, 5); // the frame leaves edit mode
    tap(cx + 40, cy - 85);
    // The first tap after leaving edit mode only selects the copy again, and the next tap on that
    // corner deletes it.
    assertEquals(1, sc.getChildCount());
    tap(cx + 40, cy - 85);
    assertEquals(0, sc.getChildCount());
  }

  @Test public void presetTapSetsFrameBackground() {
    RecyclerView rv = a.findViewById(R.id.rvBackgrounds);
    // The preset list has 30 entries; items 0 and 2 are tapped and each must paint the frame with
    // the item's own non-white colour.
    assertEquals(30, rv.getAdapter().getItemCount());
    for (int i : new int[] {0, 2}) {
      View item = rv.getChildAt(i);
      item.performClick();
      assertNotEquals(WH, px(item, 3, 3));
      assertEquals(px(item, 3, 3), px(f, 3, 3));
    }
  }

  Dialog gallery() {
    a.findViewById(R.id.btnGallery).performClick();
    idle();
    // Clicking Gallery posts the picker dialog, so the looper runs before the newest dialog is
    // read.
    return ShadowDialog.getLatestDialog();
  }

  /**
   * The picker's content view is its GridView.
   */
  static GridView grid(Dialog d) { return (GridView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0); }

  @Test public void galleryPickSetsBackgroundCancelKeepsIt() throws IOException {
    save(bmp(40, 40, Color.BLUE), new File(getExternalStoragePublicDirectory(DIRECTORY_PICTURES), "Camera/g.png"));
    Dialog d = gallery();
    GridView g = grid(d);
    assertEquals(3, g.getNumColumns());
    assertFalse(d.getWindow().isFloating()); // the picker's full-screen theme
    assertEquals("GalleryPickerTheme", a.getResources().getResourceEntryName(ReflectionHelpers.callInstanceMethod(d.getContext(), "getThemeResId")));
    // Picking the only image dismisses the picker and sets it as the frame background.
    g.performItemClick(null, 0, 0);
    assertFalse(d.isShowing());
    assertEquals(Color.BLUE, px(f, 3, 3));
    d = gallery();
    // Back closes the picker without changing the background already chosen.
    d.onBackPressed();
    idle();
    assertFalse(d.isShowing());
    assertEquals(Color.BLUE, px(f, 3, 3));
  }

  @Test public void galleryListsImagesOfPicturesAndDcimNewestFirst() throws IOException {
    File pics = getExternalStoragePublicDirectory(DIRECTORY_PICTURES), dcim = getExternalStoragePublicDirectory(DIRECTORY_DCIM);
    // a.txt must not be listed, nor b.gif, while x/old.PNG counts despite the subfolder and the
    // upper-case extension.
    for (String n : new String[] {"a.txt", "b.gif", "x/old.PNG"}) save(bmp(4, 4, WH), new File(pics, n));
    File newer = new File(dcim, "new.jpeg");
    save(bmp(4, 4, WH), newer);
    // Setting old.PNG 9 s older makes the DCIM file the newest, so it comes first.
    new File(pics, "x/old.PNG").setLastModified(newer.lastModified() - 9000);
    GridView g = grid(gallery());
    assertEquals(2, g.getAdapter().getCount());
    assertEquals(newer, g.getAdapter().getItem(0));
  }

  @Test public void nextSavesFrameAndOpensEditEffect_notWhenTheSaveFails() {
    File blocked = new File(getExternalStorageDirectory(), "tempChangeBackround.png");
    // With a folder at the target path the PNG cannot be written, so Next must not start the next
    // screen.
    blocked.mkdirs(); // a folder where the file goes: the save fails
    a.findViewById(R.id.btnNext).performClick();
    assertNull(shadowOf(a).getNextStartedActivity());
    blocked.delete();
    a.findViewById(R.id.btnNext).performClick();
    Intent n = shadowOf(a).getNextStartedActivity();
    assertEquals(EditEffectActivity.class.getName(), n.getComponent().getClassName());
    String path = n.getStringExtra("ChangeBackround");
    assertEquals(new File(getExternalStorageDirectory(), "tempChangeBackround.png").getPath(), path);
    Bitmap o = BitmapFactory.decodeFile(path);
    // The saved image has the frame's exact size and shows the sticker at the centre.
    assertEquals(f.getWidth() + "x" + f.getHeight(), o.getWidth() + "x" + o.getHeight());
    assertEquals(M, o.getPixel((int) cx, (int) cy));
    assertEquals(WH, o.getPixel(3, (int) T + 3)); // no delete handle: out of edit
    a.findViewById(R.id.btnBack).performClick();
    assertTrue(a.isFinishing());
  }

  int[] lines(View v) {
    // Both measure specs are 0 (UNSPECIFIED), so the view takes its own preferred size.
    v.measure(0, 0);
    Bitmap b = bmp(v.getMeasuredWidth(), v.getMeasuredHeight(), 0);
    v.draw(new Canvas(b));
    int[] c = new int[12];
    // size is a quarter of the screen width; its half is the vertical centre of the ring of lines.
    int size = (int) (a.getResources().getDisplayMetrics().widthPixels * 0.25f);
    for (int i = 0; i < 12; i++) {
      // Twelve samples 30° apart on a 14 px circle, one per line.
      double t = Math.PI * i / 6;
      c[i] = b.getPixel((int) (b.getWidth() / 2 - 14 * Math.cos(t)), (int) (size / 2 + 14 * Math.sin(t)));
    }
    int up = 0; // a ramp from the accent colour down to dark grey, started at the step
    // Counts the steps where red rises to the next sample; exactly one rise means a single falling
    // ramp that starts at the current step.
    for (int i = 0; i < 12; i++) if (Color.red(c[(i + 1) % 12]) > Color.red(c[i])) up++;
    assertEquals(Arrays.toString(c), 1, up);
    return c;
  }

  @Test public void progressDialogStepsLineColoursUntilDismissed() throws Exception {
    ProgressRotation d = ReflectionHelpers.getField(a, "progressDialog");
    d.show();
    // Calling show twice must still leave a single running colour cycle.
    d.show(); // the second show's timer replaces the first
    assertTrue(d.getWindow().isFloating()); // a small dialog, not a full-screen window
    View v = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    int[] c0 = lines(v), c;
    long t = System.currentTimeMillis();
    // Polls for up to 3 s until the colours rotate.
    do { Thread.sleep(10); c = lines(v); } while (Arrays.equals(c, c0) && System.currentTimeMillis() - t < 3000);
    assertFalse(Arrays.equals(c, c0));
    d.dismiss();
    idle();
    // After dismiss the colours must stay the same for 400 ms, so the timer has stopped.
    c = lines(v);
    Thread.sleep(400);
    assertArrayEquals(c, lines(v));
  }

  @Test public void rotationDataRampAndAngles() {
    RotationDataCalc r = new RotationDataCalc(12);
    // Twelve steps from white to dark grey drop each channel by 17 (255, 238, ..., 255 - 11 × 17 =
    // 68), all with alpha 204.
    int[] c = r.calculateColors(WH, Color.DKGRAY, 12, 204);
    assertEquals(Color.argb(204, 255, 255, 255), c[0]);
    assertEquals(Color.argb(204, 238, 238, 238), c[1]);
    assertEquals(Color.argb(204, 68, 68, 68), c[11]);
    List<PeleteCoordinate> p = r.calculateCoordinates(100, 55, 27, 12, 100);
    String s = "";
    for (int i : new int[] {0, 3}) s += p.get(i).getStartX() + "," + p.get(i).getStartY() + "," + p.get(i).getStopX() + "," + p.get(i).getStopY() + " ";
    assertEquals("27,50,36,50 50,72,50,63 ", s); // line 0 points left, line 3 down
  }
}
