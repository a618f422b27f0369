/*
 * Drives BackgroundCutActivity under Robolectric with GL objects from GLStandIn. open() builds the
 * activity around a generated photo, installs that GL, fires the surface callbacks and renders
 * frames by hand. The touch helpers turn screen pixels (y down) into MotionEvents on the GL view.
 * Tests then read the screen's public state (pixmaps, panels, sliders, undo history) after idle()
 * waits for background jobs. Some tests call the helpers directly instead (AIMaskErode,
 * AIMaskDilate, ThreshholdPixel, AIImageUndo, detectObjects) on tiny pixmaps. close() runs after
 * each test and tears the activity down without a real render thread.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tormelin.auto.background.cut.gardenphotoeditor.edit.activity.ChangeBackImageActivity;
import com.tormelin.auto.background.cut.gardenphotoeditor.host.GLStandIn;
import com.tormelin.auto.background.cut.gardenphotoeditor.start.BackgroundCutActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.tensorflow.lite.Interpreter;

@RunWith(RobolectricTestRunner.class)
public class BackgroundCutScreenTest {
  /**
   * W by H is the surface size given to onSurfaceChanged, so the camera centre is (270, 480); BG
   * and FG are the ARGB colours of the generated photo's background and subject.
   */
  static final int W = 540, H = 960, BG = 0xFF1EC828, FG = 0xFFC82828;
  /**
   * One GL10 object is passed to every onDrawFrame and surface callback, both here and on the
   * helper thread in close().
   */
  final GL10 gl = GLStandIn.gl10();
  ActivityController<BackgroundCutActivity> ac;
  BackgroundCutActivity a;
  AndroidGraphics g;
  BackgroundCutScreen s;
  View v;

  // 64x48 photo: green background, red subject at photo pixels x 36..59, y 8..31 (mask x 1440..2400, y 320..1280)
  static File photo(String name, int w, int h, int bg, int fg, Rect r, Bitmap.CompressFormat f) throws Exception {
    // Fills the whole bitmap with bg, then paints r in fg; Rect's right and bottom are exclusive,
    // so Rect(36, 8, 60, 32) colours pixels 36..59 by 8..31.
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(bg);
    Paint p = new Paint();
    p.setColor(fg);
    new Canvas(b).drawRect(r, p);
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    // Quality 100 only matters for JPEG; JPEG is lossy, so the EXIF test checks its colours with a
    // red threshold, not exact values.
    try (FileOutputStream o = new FileOutputStream(file)) { b.compress(f, 100, o); }
    return file;
  }

  File open() throws Exception {
    // Import scales this 64x48 photo by 40 (64 to 2560), which is how the photo pixel ranges
    // become the mask ranges in the comment above photo().
    return open(photo("photo.png", 64, 48, BG, FG, new Rect(36, 8, 60, 32), Bitmap.CompressFormat.PNG));
  }

  File open(File f) throws Exception {
    // setup() runs create, start and resume; "pic1" is the same extra StartActivity sends.
    ac = Robolectric.buildActivity(BackgroundCutActivity.class, new Intent().putExtra("pic1", f.getPath())).setup();
    a = ac.get();
    g = (AndroidGraphics) a.getGraphics();
    // The GL20 must be in place before the surface callbacks, because they and every later frame
    // render through it.
    g.setGL20(GLStandIn.gl20());
    g.onSurfaceCreated(gl, null);
    // Touch and camera maths in the tests assume exactly this 540x960 surface.
    g.onSurfaceChanged(gl, W, H);
    v = g.getView();
    // Right after setup the game's current screen must be a BackgroundCutScreen, or this cast
    // fails.
    s = (BackgroundCutScreen) ((Game) a.getApplicationListener()).getScreen();
    // Six frames give the screen time to run its first steps before the test looks at it.
    frames(6);
    return f;
  }

  void frames(int n) throws Exception {
    // Sleeping 17 ms per frame keeps roughly 60 fps spacing, so time-based behaviour such as the
    // brush commit delay advances with the wall clock.
    for (int i = 0; i < n; i++) { Thread.sleep(17); g.onDrawFrame(gl); }
  }

  void until(BooleanSupplier c) throws Exception {
    // Gives up after 600 frames (about 10 s) and then asserts, so a condition that never holds
    // fails instead of hanging.
    for (int i = 0; i < 600 && !c.getAsBoolean(); i++) frames(1);
    assertTrue(c.getAsBoolean());
  }

  /**
   * The tests treat s.state == 0 as the sign that a job started by a tap has finished; the extra
   * frame lets its result be applied.
   */
  void idle() throws Exception { until(() -> s.state == 0); frames(1); }

  // screen pixels, y down; pairs of x, y per pointer
  void touch(int action, float... xy) {
    // Each pointer takes an x, y pair, so an odd trailing value is ignored.
    int n = xy.length / 2;
    PointerProperties[] pp = new PointerProperties[n];
    PointerCoords[] pc = new PointerCoords[n];
    for (int i = 0; i < n; i++) {
      pp[i] = new PointerProperties();
      // Ids follow argument order, so the second pair is pointer 1, matching ACTION_POINTER_DOWN
      // with index 1 shifted in.
      pp[i].id = i;
      pc[i] = new PointerCoords();
      pc[i].x = xy[2 * i];
      pc[i].y = xy[2 * i + 1];
    }
    long t = SystemClock.uptimeMillis();
    // Down and event time are both now; meta state, buttons, device, edge flags, source and flags
    // are 0, with x and y precision 1. The event goes to the GL view so libGDX input receives it.
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
  }

  void tap(float x, float y) throws Exception {
    // A frame after each event lets the input processor handle the down before the up arrives.
    touch(ACTION_DOWN, x, y); frames(1);
    touch(ACTION_UP, x, y); frames(1);
  }

  // taps an actor at fx of its width, mid height
  void tap(Actor act, float fx) throws Exception {
    // Stage coordinates have y up; the next line converts to screen y down with H - 1 - y, so
    // stage y 0 becomes screen y 959.
    Vector2 p = act.localToStageCoordinates(new Vector2(act.getWidth() * fx, act.getHeight() / 2));
    tap(p.x, H - 1 - p.y);
  }

  void tap(Actor act) throws Exception { tap(act, .5f); }

  void drag(float x0, float y0, float x1, float y1) throws Exception {
    touch(ACTION_DOWN, x0, y0); frames(1);
    // Five equal MOVE steps, for example x 500 to 100 in steps of 80 px.
    for (int i = 1; i <= 5; i++) { touch(ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5); frames(1); }
    touch(ACTION_UP, x1, y1); frames(1);
  }

  // the control just before done in a panel row is its cancel button
  static Actor cancelOf(Table panel, Actor done) {
    // Relies on each panel row adding its cancel control immediately before its done control;
    // indexOf with true compares by identity.
    return panel.getChildren().get(panel.getChildren().indexOf(done, true) - 1);
  }

  /**
   * libGDX getPixel returns RGBA8888, so the low byte is alpha.
   */
  static int alpha(Pixmap p, int x, int y) { return p.getPixel(x, y) & 255; }

  static int opaque(Pixmap p) {
    // Reads the raw buffer through the same int view that pixmap() writes with, so the low byte of
    // each int is taken as alpha here too.
    IntBuffer b = p.getPixels().asIntBuffer();
    int n = 0;
    // The limit is width times height ints, so each pixel is counted once.
    for (int i = 0; i < b.limit(); i++) if ((b.get(i) & 255) != 0) n++;
    return n;
  }

  static Field fld(Class<?> c, String n) throws Exception {
    // Walks up the superclass chain and rethrows only once Object itself lacks the field.
    for (; ; c = c.getSuperclass()) try {
      Field f = c.getDeclaredField(n);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException e) { if (c == Object.class) throw e; }
  }

  @After public void close() throws Exception {
    // Tests that never call open(), such as the erode test, have nothing to tear down.
    if (ac == null) return;
    // Closes the editor only if the activity is still alive; save and back already finish it.
    if (!a.isFinishing()) s.closeEditor();
    // libGDX's pause and destroy wait for the render loop to take them up, and no render thread
    // runs here, so a helper thread draws frames until the lifecycle calls return.
    Field running = fld(AndroidGraphics.class, "running");
    AtomicBoolean done = new AtomicBoolean();
    Thread t = new Thread(() -> {
      while (!done.get()) try {
        // Draws only while running is false, that is once a pause or destroy is pending, so it
        // does not draw alongside normal frames.
        if (!running.getBoolean(g)) g.onDrawFrame(gl);
        Thread.sleep(20);
      } catch (Exception e) { throw new RuntimeException(e); }
    });
    t.start();
    ac.pause().stop().destroy();
    // Stops the helper loop, and join makes sure it has exited before the next test builds a new
    // activity.
    done.set(true);
    t.join();
  }

  @Test public void openWithPhoto_firstMaskFollowsTheSubject_uiTexturesLinearGridRepeats() throws Exception {
    File f = open();
    com.badlogic.gdx.assets.AssetManager assets = ((AppAssetsLoad) a.getApplicationListener()).getAssetManager();
    Texture icon = assets.get("ui/icon_back.png", Texture.class), grid = assets.get("ui/bggridtransparency.png", Texture.class);
    assertEquals(Texture.TextureFilter.Linear, icon.getMinFilter());
    assertEquals(Texture.TextureWrap.ClampToEdge, icon.getUWrap());
    assertEquals(Texture.TextureWrap.Repeat, grid.getUWrap());
    File copy = new File(a.getCacheDir(), "tempImage");
    // The photo is copied to tempImage in the cache directory, and the import reads that copy; the
    // equal lengths show a byte-for-byte copy.
    assertEquals(copy.getPath(), a.getInputImagePath());
    assertEquals(f.length(), copy.length());
    Pixmap img = a.getSourceImage();
    assertEquals(2560, img.getWidth());
    assertEquals(1920, img.getHeight());
    // Pixmap colours are RGBA, so the ARGB colour FG (0xFFC82828) reads as 0xC82828FF, and (1920,
    // 800) lies inside the subject.
    assertEquals(0xC82828FF, img.getPixel(1920, 800));
    assertEquals(0x1EC828FF, img.getPixel(100, 100));
    assertEquals(1, s.detectMode);
    assertEquals(255, alpha(s.basePixmap, 1920, 800));
    // (1480, 360) sits just inside the subject's top-left corner at (1440, 320), while the loop
    // below checks points just outside it, such as x 1380 and y 260.
    assertEquals(255, alpha(s.basePixmap, 1480, 360));
    for (int[] p : new int[][] {{1280, 960}, {100, 100}, {2500, 100}, {1920, 1800}, {1380, 800}, {1920, 260}})
      assertEquals(0, alpha(s.basePixmap, p[0], p[1]));
    // The first mask and the base start with exactly the same set of opaque pixels.
    assertEquals(opaque(s.basePixmap), opaque(s.maskPixmap));
  }

  @Test public void undecodablePhoto_importFails_editorClosesWithoutResult() throws Exception {
    File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notaphoto.png");
    java.nio.file.Files.write(f.toPath(), "not an image".getBytes());
    open(f);
    // An unreadable file leaves imageStatus at 3 and finishes the activity without starting any
    // other screen.
    assertEquals(3, fld(BackgroundCutActivity.class, "imageStatus").getInt(a));
    assertTrue(a.isFinishing());
    assertNull(shadowOf(a).getNextStartedActivity());
  }

  @Test public void failingWorkers_scaleAndDetection_leaveThePanelsUsable() throws Exception {
    open();
    // e is the x where row 800 first turns opaque, 1440 for the default photo.
    int e = edge(s.basePixmap);
    tap(s.effectViews.get(1));
    idle();
    Pixmap base = s.basePixmap;
    Thread glThread = Thread.currentThread();
    // The swapped-in base has the same size, so the scale job can start; its getPixels fails only
    // off this thread.
    s.basePixmap = new Pixmap(base.getWidth(), base.getHeight(), Pixmap.Format.RGBA8888) {
      @Override public ByteBuffer getPixels() {
        // This test thread also draws the frames, so rendering keeps working while the worker
        // thread gets the OutOfMemoryError.
        if (Thread.currentThread() != glThread) throw new OutOfMemoryError("erode");
        return super.getPixels();
      }
    };
    tap(s.scaleSlider, .2f);
    idle();
    // The temporary pixmap is disposed and the original restored before the panel's state is
    // checked.
    s.basePixmap.dispose();
    s.basePixmap = base;
    // After the failed job the slider is enabled again and no preview exists, so done applies
    // nothing and records no undo step.
    assertFalse(s.scaleSlider.isDisabled());
    assertNull(s.resultPixmap);
    tap(s.brushDoneButton);
    idle();
    assertFalse(s.brushPanel.isVisible());
    assertEquals(e, edge(s.basePixmap));
    assertEquals(0, s.undoHistory.size());
    // The replaced interpreter throws from run, so the people-only detection started below fails.
    fld(BackgroundCutActivity.class, "interpreter").set(a, new Interpreter(null, null) {
      @Override public void run(Object in, Object out) { throw new IllegalStateException("model"); }
    });
    tap(s.effectViews.get(2));
    idle();
    tap(s.peopleOnlyButton);
    idle();
    // The failed detection leaves no colour-key preview, and done still closes the panel with the
    // base unchanged.
    assertNull(s.chromaPixmap);
    tap(s.keyDoneButton);
    idle();
    assertFalse(s.modePanel.isVisible());
    assertEquals(e, edge(s.basePixmap));
  }

  @Test public void brushAndEraserStrokes_thenUndo() throws Exception {
    open();
    tap(s.effectViews.get(3));
    // The image is fitted to the 540 px width at 540/2560 ≈ 0.211 and centred vertically (top at
    // 277.5), so screen (135, 547) maps to image (640, 1280).
    tap(135, 547);
    assertEquals(255, alpha(s.maskPixmap, 640, 1280));
    // The brush paints into the mask at once, but the base shows it only after a delay, with the
    // undo button still hidden.
    assertEquals(0, alpha(s.basePixmap, 640, 1280));
    assertFalse(s.undoButton.isVisible());
    // After 1.1 s one frame commits the stroke to the base and records one undo step.
    Thread.sleep(1100);
    frames(1);
    assertEquals(255, alpha(s.basePixmap, 640, 1280));
    assertEquals(1, s.undoHistory.size());
    assertTrue(s.undoButton.isVisible());
    // A horizontal drag 48 px above the bottom edge, followed by 40 frames, before effect 7 is
    // tapped.
    drag(500, H - 48, 100, H - 48);
    frames(40);
    tap(s.effectViews.get(7));
    assertEquals(7, s.effectIndex);
    // Screen (405, 446) maps the same way to image (1920, 800), inside the subject, which effect 7
    // erases after the same delay.
    tap(405, 446);
    Thread.sleep(1100);
    frames(1);
    assertEquals(0, alpha(s.basePixmap, 1920, 800));
    assertEquals(255, alpha(s.basePixmap, 1480, 360));
    assertEquals(2, s.undoHistory.size());
    // Each undo restores the newest stroke in both base and mask, and the button hides once the
    // history is empty.
    tap(s.undoButton);
    assertEquals(255, alpha(s.basePixmap, 1920, 800));
    assertEquals(255, alpha(s.maskPixmap, 1920, 800));
    assertTrue(s.undoButton.isVisible());
    tap(s.undoButton);
    assertEquals(0, alpha(s.basePixmap, 640, 1280));
    assertEquals(0, alpha(s.maskPixmap, 640, 1280));
    assertFalse(s.undoButton.isVisible());
  }

  static int edge(Pixmap p) {
    // Scans row 800 from x 0 to the first non-transparent pixel.
    int x = 0;
    while (alpha(p, x, 800) == 0) x++;
    return x;
  }

  int scale(float at) throws Exception {
    tap(s.effectViews.get(1));
    idle();
    tap(s.scaleSlider, at);
    idle();
    // scaleSliderValue / 5 truncated is the radius the test expects; a negative result is an
    // erode, since the caller negates it to get r.
    return (int) (s.scaleSliderValue / 5);
  }

  @Test public void scalePanel_erodeAndDilatePreview_doneAndCancel() throws Exception {
    open();
    int e = edge(s.basePixmap), r = -scale(.44f);
    assertTrue(r > 0);
    // An erode by r moves the left edge of the preview right by r pixels, while the base is
    // untouched until done.
    assertEquals(0, alpha(s.resultPixmap, e + r - 1, 800));
    assertEquals(255, alpha(s.resultPixmap, e + r, 800));
    assertEquals(e, edge(s.basePixmap));
    tap(s.brushDoneButton);
    idle();
    // Done applies the preview to both base and mask as one undo step.
    assertEquals(e + r, edge(s.basePixmap));
    assertEquals(e + r, edge(s.maskPixmap));
    assertEquals(1, s.undoHistory.size());
    assertTrue(s.undoButton.isVisible());
    int d = scale(.56f);
    assertTrue(d > 0);
    // A dilate by d moves the edge back left by d pixels.
    assertEquals(e + r - d, edge(s.resultPixmap));
    // Cancel drops the preview and leaves the base and undo history as done left them.
    tap(cancelOf(s.brushPanel, s.brushDoneButton));
    idle();
    assertNull(s.resultPixmap);
    assertEquals(e + r, edge(s.basePixmap));
    assertEquals(1, s.undoHistory.size());
  }

  @Test public void maskAlgorithmPanel_aiModesAndColourKey_doneAndCancel() throws Exception {
    open();
    tap(s.effectViews.get(2));
    idle();
    assertTrue(s.modePanel.isVisible());
    tap(s.peopleOnlyButton);
    idle();
    // People-only sets detectMode 0, and its preview covers the subject but not the background
    // point (1280, 960).
    assertEquals(0, s.detectMode);
    assertEquals(255, alpha(s.chromaPixmap, 1920, 800));
    assertEquals(0, alpha(s.chromaPixmap, 1280, 960));
    tap(s.detectAllButton);
    idle();
    assertEquals(2, s.detectMode);
    tap(s.thresholdButton);
    idle();
    // Threshold mode (1) hides the alpha button, and the preview starts by keeping the red
    // subject.
    assertEquals(1, s.mode);
    assertFalse(s.alphaButton.isVisible());
    assertEquals(255, alpha(s.chromaPixmap, 1920, 800));
    assertEquals(0, alpha(s.chromaPixmap, 1280, 960));
    tap(s.redButton);
    idle();
    // The red key turns the subject transparent and keeps the background; at tolerance 0.2 the
    // subject survives, at 0.8 it is keyed out again.
    assertEquals(0, alpha(s.chromaPixmap, 1920, 800));
    assertEquals(255, alpha(s.chromaPixmap, 1280, 960));
    assertEquals(0, alpha(s.basePixmap, 1280, 960));
    tap(s.toleranceSlider, .2f);
    idle();
    assertEquals(255, alpha(s.chromaPixmap, 1920, 800));
    tap(s.toleranceSlider, .8f);
    idle();
    assertEquals(0, alpha(s.chromaPixmap, 1920, 800));
    AIImageUndo history = s.undoHistory;
    tap(s.keyDoneButton);
    idle();
    // Done replaces the undo history with a new, empty one and writes the keyed result into both
    // base and mask.
    assertNotSame(history, s.undoHistory);
    assertFalse(s.modePanel.isVisible());
    assertEquals(0x00D31BFF, s.basePixmap.getPixel(1280, 960));
    assertEquals(0, alpha(s.basePixmap, 1920, 800));
    assertEquals(0, alpha(s.maskPixmap, 1920, 800));
    assertEquals(0, s.undoHistory.size());
    float tolerance = s.toleranceValue;
    tap(s.effectViews.get(2));
    idle();
    tap(s.toleranceSlider, .2f);
    idle();
    tap(s.greenButton);
    idle();
    tap(s.aiButton);
    idle();
    assertEquals(0, s.mode);
    // Cancel undoes every change made in the panel: mode, colour, detect mode and tolerance return
    // to their values before it opened, and the preview is dropped.
    tap(cancelOf(s.modePanel, s.keyDoneButton));
    idle();
    assertEquals(1, s.mode);
    assertEquals(2, s.colorIndex);
    assertEquals(2, s.detectMode);
    assertEquals(tolerance, s.toleranceValue, 0);
    assertNull(s.chromaPixmap);
    assertEquals(0, alpha(s.basePixmap, 1920, 800));
  }

  @Test public void panPinchAndFling_easeBackToZoomOneAndCentre_pinchKeepsPointUnderFingers() throws Exception {
    open();
    drag(270, 480, 370, 430);
    // A drag of 100 px right and 50 up moves the camera off centre and leaves a fling velocity.
    assertNotEquals(W / 2f, s.camera.position.x, 5);
    assertNotEquals(0, s.flingX, 0);
    touch(ACTION_DOWN, 100, 500); frames(1);
    touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 500, 440, 500); frames(1);
    touch(ACTION_MOVE, 150, 500, 390, 500); frames(1);
    touch(ACTION_MOVE, 200, 500, 340, 500); frames(1);
    // Bringing two fingers from 340 px to 140 px apart in two moves leaves zoom at 1.5.
    assertEquals(1.5f, s.camera.zoom, 0);
    touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 200, 500, 340, 500);
    touch(ACTION_UP, 200, 500); frames(1);
    // After release, zoom, fling and position ease back to 1, 0 and the centre.
    until(() -> s.camera.zoom == 1 && s.flingX == 0 && Math.abs(s.camera.position.x - W / 2f) + Math.abs(s.camera.position.y - H / 2f) < 1);
    // a symmetric pinch out, 2 px a move: the image point under the fingers' midpoint stays there
    Vector3 mid = s.camera.unproject(new Vector3(W / 2f, 500, 0));
    touch(ACTION_DOWN, W / 2f - 60, 500); frames(1);
    touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, W / 2f - 60, 500, W / 2f + 60, 500); frames(1);
    // The fingers start 120 px apart and end 360 px apart, so zoom ends at 120 / 360 = 1/3.
    for (int d = 62; d <= 180; d += 2) {
      touch(ACTION_MOVE, W / 2f - d, 500, W / 2f + d, 500); frames(1);
      // project returns y up from the bottom, so screen y 500 is compared with H - 1 - 500 = 459,
      // within 2 px.
      Vector3 at = s.camera.project(mid.cpy());
      assertEquals(W / 2f, at.x, 2);
      assertEquals(H - 1 - 500, at.y, 2);
    }
    assertEquals(1 / 3f, s.camera.zoom, 1e-4);
  }

  @Test public void save_writesTempcutWithMaskAlpha_andOpensChangeBackground_backLeavesWithoutResult() throws Exception {
    open();
    tap(s.effectViews.get(3));
    tap(135, 547);
    // saveButton is private, so it is read by reflection.
    tap((Actor) fld(BackgroundCutScreen.class, "saveButton").get(s));
    frames(1);
    assertTrue(a.isFinishing());
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(ChangeBackImageActivity.class.getName(), next.getComponent().getClassName());
    File cut = new File(next.getStringExtra("cut_image_path"));
    // The cut is always written to tempcut.png in external storage and passed on as
    // "cut_image_path".
    assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "tempcut.png"), cut);
    Bitmap b = BitmapFactory.decodeFile(cut.getPath());
    assertEquals(2560, b.getWidth());
    // The saved PNG keeps the photo's colour where the mask is opaque, is transparent on the
    // background, and keeps the painted brush spot at (640, 1280).
    assertEquals(0xFFC82828, b.getPixel(1920, 800));
    assertEquals(0, Color.alpha(b.getPixel(1280, 960)));
    assertEquals(255, Color.alpha(b.getPixel(640, 1280)));
    assertEquals(0, Color.alpha(b.getPixel(100, 100)));
    for (int key = 0; key < 2; key++) {
      // Each round tears the last activity down by hand before opening a fresh one, and @After
      // closes the final one.
      close();
      open();
      if (key == 0) tap(s.backButton);
      else for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) v.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
      frames(2);
      // Both the on-screen back button and a Back key down/up on the GL view finish with
      // RESULT_CANCELED and start nothing.
      assertTrue(a.isFinishing());
      assertNull(shadowOf(a).getNextStartedActivity());
      assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
  }

  static Pixmap pixmap(int w, int h, int... rgba) {
    Pixmap p = new Pixmap(w, h, Pixmap.Format.RGBA8888);
    // Without blending, fillRectangle overwrites pixels instead of mixing with what is there.
    p.setBlending(Pixmap.Blending.None);
    // Writes the given RGBA ints in order from pixel (0, 0).
    p.getPixels().asIntBuffer().put(rgba);
    return p;
  }

  static Pixmap square(int side, int from, int to) {
    Pixmap p = pixmap(side, side);
    p.setColor(0x39D4FFFF);
    // Fills from..to-1 on both axes, so square(9, 2, 7) has 5 x 5 = 25 opaque pixels.
    p.fillRectangle(from, from, to - from, to - from);
    return p;
  }

  @Test public void erodeAndDilate_shrinkOrGrowOnePixelPerRound_photoEdgesAreNotBackground() {
    // No activity is opened here, so the pixmap natives must be loaded explicitly.
    com.badlogic.gdx.utils.GdxNativesLoader.load();
    Pixmap p = square(9, 2, 7);
    // Each erode round strips one ring, so the 5x5 square becomes 3x3 = 9 at radius 1, one centre
    // pixel at 2, and none at 3.
    assertEquals(9, opaque(new AIMaskErode(1).erode(p, null)));
    Pixmap dot = new AIMaskErode(2).erode(p, null);
    assertEquals(0x39D4FFFF, dot.getPixel(4, 4));
    assertEquals(1, opaque(dot));
    assertEquals(0, opaque(new AIMaskErode(3).erode(p, null)));
    Pixmap grown = new AIMaskDilate(2).dilate(dot, null);
    // Dilating the single dot by 2 gives a full 5x5 square (25), corner (2, 6) included, so growth
    // is square-shaped and stops before x 1.
    assertEquals(25, opaque(grown));
    assertEquals(0x39D4FFFF, grown.getPixel(2, 6));
    assertEquals(0, grown.getPixel(1, 4));
    // A square filling the whole 9x9 image keeps all 81 pixels, so the image border is not treated
    // as background.
    assertEquals(81, opaque(new AIMaskErode(2).erode(square(9, 0, 9), null)));
  }

  @Test public void colourKey_keysOutItsColourByTolerance_alphaKeyKeysOutTransparency() throws Exception {
    open();
    int[] px = {0x1EC828FF, 0x1E28C8FF, 0xC81E28FF, 0x808080FF, 0x1EC8283C};
    ThreshholdPixel k = new ThreshholdPixel(new Texture(pixmap(5, 1, px)), 0, .5f);
    float[] red = {.831f, 0, 0, 1};
    // Each case is a colour index, a tolerance and the expected pattern: '1' means keyed out
    // (transparent), otherwise the pixel is filled with the red mask colour. Index 0 removes both
    // green pixels, translucent one included; 1 and 2 remove blue and red; 3 removes only the
    // low-alpha pixel; tolerance 0.3 or 0.1 removes nothing.
    Object[][] cases = {{0, .5f, "10001"}, {1, .5f, "01000"}, {2, .5f, "00100"}, {0, .3f, "00000"}, {0, .9f, "10001"}, {3, .5f, "00001"}, {3, .1f, "00000"}};
    for (Object[] c : cases) {
      k.process((Integer) c[0], (Float) c[1], red, false);
      Pixmap m = k.getPixmap();
      for (int i = 0; i < 5; i++)
        assertEquals(c[0] + " " + c[1] + " " + i, ((String) c[2]).charAt(i) == '1' ? 0 : 0xD30000FF, m.getPixel(i, 0));
    }
  }

  @Test public void blendPixmaps_maskAlphaBecomesPhotoAlpha_colourKept() throws Exception {
    open();
    Pixmap out = s.blendPixmaps(pixmap(4, 1, 0x336699FF, 0x336699FF, 0x336699FF, 0x33669940), pixmap(4, 1, 0xFFFFFF00, 0x39D4FF80, 0x39D4FFFF, 0x39D4FFFF), false, false);
    // The result keeps the photo's colour and never has more alpha than either input, for example
    // mask 0x80 over an opaque photo gives 0x80, and an opaque mask over a photo at 0x40 stays
    // 0x40.
    assertArrayEquals(new int[] {0x33669900, 0x33669980, 0x336699FF, 0x33669940}, new int[] {out.getPixel(0, 0), out.getPixel(1, 0), out.getPixel(2, 0), out.getPixel(3, 0)});
  }

  @Test public void undoHistory_keepsTwoImagesWorth_dropsOldestFirst_restoresNewestRegion() throws Exception {
    open();
    Pixmap src = square(10, 0, 10);
    AIImageUndo u = new AIImageUndo(src, new Texture(src));
    // Budgets are in pixels: three 8x8 regions are 192 of the 200 that two 10x10 images hold.
    for (int i = 0; i < 3; i++) u.addRegion(new Rectangle(i, i, 8, 8));
    assertEquals(3, u.size());
    Pixmap oldest = u.pixmaps.first();
    // A fourth 8x8 region would make 256, so the oldest is dropped and disposed, leaving three.
    u.addRegion(new Rectangle(0, 0, 8, 8));
    assertEquals(3, u.size());
    assertTrue(oldest.isDisposed());
    // A full 10x10 region makes 292, forcing two drops down to 164 with two entries; the 4x4
    // region then adds 16.
    u.addRegion(new Rectangle(0, 0, 10, 10));
    assertEquals(2, u.size());
    u.addRegion(new Rectangle(2, 3, 4, 4));
    src.setColor(0);
    src.fill();
    Pixmap newest = u.pixmaps.peek();
    // The newest region, 4x4 at (2, 3), is restored into src, so 16 pixels return and x 6 stays
    // clear.
    assertTrue(u.undo());
    assertTrue(newest.isDisposed());
    assertEquals(16, opaque(src));
    assertEquals(0x39D4FFFF, src.getPixel(2, 3));
    assertEquals(0, src.getPixel(6, 3));
    assertTrue(u.undo());
    assertTrue(u.undo());
    assertFalse(u.undo());
  }

  Pixmap load(File f) {
    // Resets imageStatus to 0 before importing, so earlier loads do not affect this one.
    a.setImageStatus(0);
    a.importImage(f.getPath(), 0);
    return a.getSourceImage();
  }

  static void exif(File f, int orientation) throws Exception {
    android.media.ExifInterface e = new android.media.ExifInterface(f.getPath());
    // The EXIF standard uses Orientation 6 for a 90° clockwise turn and 3 for 180°.
    e.setAttribute("Orientation", "" + orientation);
    e.saveAttributes();
  }

  /**
   * In RGBA8888 the top byte is red, and the 150 threshold tolerates JPEG loss.
   */
  static boolean red(Pixmap p, int x, int y) { return p.getPixel(x, y) >>> 24 > 150; }

  @Test public void import_rotatesExif6And3_scalesLongerSideTo2560_notesTransparency() throws Exception {
    open();
    assertFalse(a.hasAlpha());
    Pixmap p = load(photo("wide.png", 2600, 100, 0x8000FF00, FG, new Rect(0, 0, 10, 10), Bitmap.CompressFormat.PNG));
    assertEquals(2560, p.getWidth());
    // The longer side is scaled to 2560 and the other side keeps the aspect ratio: 100 × 2560 /
    // 2600 ≈ 98.46, truncated to 98.
    assertEquals(98, p.getHeight());
    assertTrue(a.hasAlpha());
    File jpg = photo("o.jpg", 64, 48, BG, FG, new Rect(0, 0, 16, 12), Bitmap.CompressFormat.JPEG);
    exif(jpg, 6);
    p = load(jpg);
    assertFalse(a.hasAlpha());
    assertEquals(1920, p.getWidth());
    // Orientation 6 turns the 64x48 JPEG into a 1920 x 2560 portrait, moving the red top-left
    // corner to the top right, x 1440..1919, y 0..639.
    assertEquals(2560, p.getHeight());
    assertTrue(red(p, 1800, 300));
    assertFalse(red(p, 100, 300));
    exif(jpg, 3);
    p = load(jpg);
    assertEquals(2560, p.getWidth());
    // Orientation 3 moves the red corner to the bottom right, x 1920..2559, y 1440..1919.
    assertTrue(red(p, 2400, 1800));
    assertFalse(red(p, 100, 100));
  }

  @Test public void detectObjects_detectModesKeepPeopleOnly_peopleAndVehicles_orAll() throws Exception {
    open();
    // scripted model: on the portrait image (171 of 513 columns) class 15, 7 and 9 by thirds of its width
    fld(BackgroundCutActivity.class, "interpreter").set(a, new Interpreter(null, null) {
      @Override public void run(Object in, Object out) {
        ByteBuffer o = (ByteBuffer) out;
        // Output holds 513 × 513 pixels with 21 floats of 4 bytes each; each pixel gets 1 for its
        // column's label and 0 for the others.
        for (int i = 0; i < 513 * 513; i++) {
          int x = i % 513, label = x < 57 ? 15 : x < 114 ? 7 : 9;
          for (int k = 0; k < 21; k++) o.putFloat((i * 21 + k) * 4, k == label ? 1 : 0);
        }
      }
    });
    int[][] expect = {{0x0039D4FF, 0, 0}, {0x0039D4FF, 0x55D400FF, 0}, {0x0039D4FF, 0x55D400FF, 0x00D41CFF}};
    for (int mode = 0; mode < 3; mode++) {
      // The 10x30 input is portrait and fills 171 columns, so sampled columns 1, 5 and 8 land near
      // model columns 17, 85 and 137, one in each label third.
      Pixmap m = a.detectObjects(pixmap(10, 30), mode);
      assertEquals(10, m.getWidth());
      // Rows 1 and 28 must match, since the scripted labels depend only on the column.
      for (int y : new int[] {1, 28})
        assertArrayEquals("mode " + mode, expect[mode], new int[] {m.getPixel(1, y), m.getPixel(5, y), m.getPixel(8, y)});
    }
  }
}
