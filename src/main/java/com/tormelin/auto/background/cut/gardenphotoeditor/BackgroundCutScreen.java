/*
 * A libGDX screen for editing a cut-out mask over a photo. It shows the source image with the mask
 * tinted on top and lets the user paint or erase the mask with brushes, grow or shrink it, or
 * replace it by object detection or colour-key thresholding, then hands the masked image back
 * through a callback. Touch and key handlers and UI listeners mostly set flags and the int state;
 * render does the work a step per frame, either finishing a state and dropping to idle 0 or
 * keeping a multi-frame state such as a panel slide or a wait on a worker thread. Brush dabs go
 * into maskPixmap, a stroke is committed to basePixmap a second after the finger lifts, and
 * displayTexture is refreshed from whichever pixmap is current. Erode, dilate and detection run on
 * short-lived threads whose results come back through volatile fields that render polls.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.nio.IntBuffer;

/**
 * Extends InputAdapter only for keyUp. The constructor puts the stage ahead of this screen in an
 * InputMultiplexer, so buttons and sliders get touches first, and back or escape reach keyUp when
 * the stage does not consume them.
 */
public class BackgroundCutScreen extends InputAdapter implements Screen {
   private Stage stage;
   SpriteBatch batch;
   AssetManager assetManager;
   final AppAssetsLoad assets;
   Image backgroundImage;
   float spinnerRotation;
   float flingX;
   float flingY;
   private int initStep;
   /**
    * Merged image built in state 1 and handed over by saveAndClose; closeEditor disposes it if it
    * was set.
    */
   private Pixmap savePixmap;
   float scaleSliderValue;
   Slider scaleSlider;
   boolean exitRequested;
   /**
    * Millisecond stamp of the last pinch. Render waits 100 ms past it before easing zoom back, and
    * pan and fling ignore input for 100 ms after a pinch, so lifting one finger of a pinch does
    * not jerk the view.
    */
   private long lastPinchTime;
   private long lastPanTime;
   /**
    * RGBA keys indexed by colorIndex. They reach the threshold processor only when a threshold
    * mask is committed in state 14; the preview in state 16 passes plain white instead.
    */
   float[][] keyColors;
   float[] colorKey;
   private Vector2 firstTouch;
   private Vector2 secondTouch;
   ShapeRenderer shapeRenderer;
   private float pinchStartZoom;
   CallBackListner callback;
   /**
    * Render's state machine. 0 idle; 1 build save image, then 1000 save and close; 2 upload
    * painted mask; 3 undo; 4 to 8 scale panel: open, slide up, cancel, apply, slide down; 9 and 10
    * start and await erode or dilate; 11 to 15 mode panel: open, slide up, cancel, apply, slide
    * down; 16 and 17 threshold preview and show; 18 and 19 start and await object detection; 2000
    * close without saving. Most UI actions act only from 0, which keeps them from touching pixmaps
    * a running step still uses.
    */
   int state;
   boolean brushing;
   /**
    * Effect list whose order defines effectIndex. effectLabels, brushEffectFlags, brushSizes,
    * brushMinSizes and brushColors are parallel arrays of the same length: 0 pan and zoom, 1
    * scale, 2 mask algorithm, 3 to 6 pencils, 7 to 10 erasers. Reordering one without the others
    * breaks tool behaviour.
    */
   protected String[] iconNames;
   String currentEffect;
   protected String[] effectLabels;
   /**
    * Toolbar items in iconNames order, so a position here is an effectIndex; render and
    * selectEffect read labels by index 1 and 2.
    */
   Array<TransperentMainView> effectViews;
   private Pixmap originalPixmap;
   /**
    * Working mask that brush dabs paint into. It is recopied from basePixmap after undo, an
    * applied scale and an applied algorithm change. Volatile, like the other pixmaps shared with
    * worker threads.
    */
   volatile Pixmap maskPixmap;
   /**
    * Committed mask, the same object as originalPixmap. finishSelection, an applied scale and an
    * applied algorithm change write into it, save merges it with the source, and the erode or
    * dilate worker reads it.
    */
   volatile Pixmap basePixmap;
   Texture sourceTexture;
   /**
    * Erode or dilate output from the worker started in state 9. Render waits for calcDone in state
    * 10 and copies the result into basePixmap only in state 7, and only when hasResult is true.
    */
   volatile Pixmap resultPixmap;
   volatile boolean calcDone;
   volatile boolean hasResult;
   /**
    * Candidate mask from thresholding or detection. chromaReady says whether it holds a usable
    * result, workerDone whether its producer has finished; it is disposed before each recompute
    * and on cancel and commit.
    */
   volatile Pixmap chromaPixmap;
   volatile boolean chromaReady;
   volatile boolean workerDone;
   /**
    * GPU copy of whatever mask is on show: basePixmap, maskPixmap while painting, or a pending
    * scale, threshold or detection result.
    */
   Texture displayTexture;
   Texture gridTexture;
   Texture progressTexture;
   OrthographicCamera camera;
   /**
    * Bounding box in mask pixels of dabs not yet committed to basePixmap, clipped to the mask;
    * null when nothing is pending.
    */
   Rectangle dirtyRect;
   /**
    * Side of the touch-control ring in world units, set each brushing frame. A new touch within
    * half of it of the brush dot keeps the old finger-to-brush offset.
    */
   float brushRadius;
   Texture touchDotTexture;
   /**
    * World position of the brush dot: the finger position minus panOffset.
    */
   Vector2 touchPos;
   Texture touchControlTexture;
   Vector2 cursorPos;
   /**
    * Offset between finger and brush, kept when a touch lands near the last dot inside the 1 s
    * commit window, so the finger can push the brush from beside it instead of covering it.
    */
   Vector2 panOffset;
   /**
    * Seconds the centre cursor stays after a brush tool is picked; selectEffect sets 0.25.
    */
   float cursorTimer;
   boolean showBrushCursor;
   ThreshholdPixel thresholdProcessor;
   float thresholdTolerance;
   Table modePanel;
   Table brushPanel;
   Table detectTable;
   Image detectAllButton;
   Image peopleVehiclesButton;
   Image peopleOnlyButton;
   Skin skin;
   float padding;
   ScrollPane effectScrollPane;
   /**
    * Mask pixels per screen pixel, set by drawCanvas. imageScaleY folds in camera zoom and sizes
    * the dab radius; paintStroke maps both coordinates with imageScaleX.
    */
   float imageScaleX;
   float imageScaleY;
   /**
    * Letterbox margins of the fitted image, recomputed by drawCanvas every frame and used by
    * paintStroke to map touches into the mask.
    */
   float imageOffsetX;
   float imageOffsetY;
   Table effectTable;
   Table keyTable;
   Table toleranceTable;
   Image greenButton;
   Image blueButton;
   Image redButton;
   Image alphaButton;
   /**
    * Selected key: 0 green, 1 blue, 2 red, 3 alpha, as the button images are named in
    * rebuildModePanel. Index 3 hides the tolerance controls.
    */
   int colorIndex;
   Label toleranceLabel;
   Slider toleranceSlider;
   /**
    * Set when the tolerance slider value really changes; read on touch up to decide whether to
    * recompute the preview.
    */
   boolean toleranceChanged;
   Image thresholdButton;
   Image keyDoneButton;
   OrthographicCamera uiCamera;
   AIImageUndo undoHistory;
   private final Image saveButton;
   Image undoButton;
   Image brushDoneButton;
   Image backButton;
   /**
    * Millisecond time of the last brush touch up, or -1 while a touch is down or nothing is
    * pending. Render commits the stroke once 1000 ms have passed since it.
    */
   private long touchUpTime;
   Color eraserColor;
   Color transparentColor;
   Color pencilColor;
   int effectIndex;
   /**
    * Lowest dab radius in mask pixels per effect; -1 for effects that do not paint.
    */
   int[] brushMinSizes;
   Color[] brushColors;
   /**
    * Dab radius per effect in screen pixels at zoom 1; paintStroke converts it to mask pixels
    * through imageScaleY. -1 marks effects that do not paint.
    */
   int[] brushSizes;
   boolean scaleChanged;
   /**
    * panelVisible is true while the mode panel is up, panelOpen while the scale panel is; keyUp
    * uses both to decide what back does.
    */
   boolean panelVisible;
   boolean panelOpen;
   /**
    * Raised by keyUp and acted on by render after stage.draw, which closes the editor.
    */
   boolean backPressed;
   /**
    * 2 detects all objects, 1 people and vehicles, 0 people only, as labelled in rebuildModePanel.
    * The value is passed to callback.detectObjects.
    */
   int detectMode;
   float buttonSize;
   int mode;
   /**
    * Screen width over 1080, used to scale toolbar and button sizes with the screen.
    */
   float density;
   Image aiButton;
   int toolbarHeight;
   /**
    * Touch-control ring size in screen pixels at zoom 1: five button sizes.
    */
   int cameraBaseSize;
   /**
    * True for effects that paint the mask. The others pan, pinch and fling the camera instead.
    */
   boolean[] brushEffectFlags;
   float toleranceValue;
   float buttonBaseY;
   /**
    * Camera zoom as last seen by drawCanvas, used to size the brush dot.
    */
   float zoomFactor;
   /**
    * Handed to callback.setResult with the saved image; mergeMasks sets it.
    */
   boolean maskDirty;
   Color pulseColor;
   float pulseTimer;
   float pulsePhase;
   Color overlayColor;
   /**
    * Settings captured when the mode panel opens in state 11 and restored by cancel in state 13.
    */
   int savedMode;
   int savedDetectMode;
   int savedColorIndex;
   float savedTolerance;
   /**
    * Drives drawScrollingText: textBuffer moves left from textScrollX at textScrollSpeed pixels
    * per second until it has left the screen.
    */
   boolean scrolling;
   StringBuffer textBuffer;
   float textScrollX;
   float textScrollSpeed;

   /**
    * Builds the whole UI up front, taking textures from the app's AssetManager, which must already
    * hold every ui texture named here. The source image, masks and undo history are built later,
    * by render's set-up steps.
    */
   public BackgroundCutScreen(AppAssetsLoad game) {
      this.keyColors = new float[][]{{0.831F, 0.0F, 0.0F, 1.0F}, {0.831F, 0.666F, 0.0F, 1.0F}, {0.0F, 0.831F, 0.109F, 1.0F}, {1.0F, 0.0F, 1.0F, 1.0F}};
      this.colorIndex = 0;
      this.eraserColor = new Color(0);
      this.backPressed = false;
      this.effectIndex = 0;
      this.iconNames = new String[]{"icon_zoomimage", "icon_rescale", "icon_mask", "icon_brushtyny", "icon_brushsmall", "icon_brushmedium", "icon_brushlarge", "iconerasertiny", "iconerasersmall", "iconerasermedium", "iconeraserlarge"};
      this.currentEffect = this.iconNames[0];
      this.pencilColor = new Color(16777215);
      this.brushEffectFlags = new boolean[]{false, false, false, true, true, true, true, true, true, true, true};
      this.effectLabels = new String[]{"pan and zoom: doesn't edit mask", "scale mask objects", "select mask algorithm", "pencil tiny", "pencil small", "pencil medium", "pencil large", "eraser tiny", "eraser small", "eraser medium", "eraser large"};
      this.effectViews = new Array<>();
      this.panOffset = new Vector2(0.0F, 0.0F);
      this.pulsePhase = 0.0F;
      this.pulseColor = new Color(128);
      this.pulseTimer = 1.0F;
      this.imageScaleX = 1.0F;
      this.imageScaleY = 1.0F;
      this.overlayColor = new Color(-128);
      this.mode = 0;
      this.toleranceValue = 0.5F;
      this.brushMinSizes = new int[]{-1, -1, -1, 0, 1, 2, 3, 0, 1, 2, 3};
      this.state = 0;
      this.transparentColor = new Color(0);
      this.firstTouch = null;
      this.secondTouch = null;
      this.zoomFactor = 1.0F;
      this.touchPos = new Vector2();
      this.cursorPos = new Vector2();
      this.cursorTimer = 0.0F;
      this.brushing = false;
      this.maskDirty = true;
      // Indices 0 to 2 hold transparentColor but never paint, since brushEffectFlags is false for
      // them.
      this.brushColors = new Color[]{this.transparentColor, this.transparentColor, this.transparentColor, this.pencilColor, this.pencilColor, this.pencilColor, this.pencilColor, this.eraserColor, this.eraserColor, this.eraserColor, this.eraserColor};
      this.brushSizes = new int[]{-1, -1, -1, 20, 35, 80, 160, 20, 35, 80, 160};
      this.touchUpTime = -1L;
      this.flingX = 0.0F;
      this.flingY = 0.0F;
      this.imageOffsetX = 0.0F;
      this.imageOffsetY = 0.0F;
      // Starts render's four one-per-frame set-up steps; 0 means the canvas is ready to draw.
      this.initStep = 1;
      this.assets = game;
      this.callback = game.getListener();
      // The preferred detection mode seeds the first automatic mask built in render's set-up.
      this.detectMode = PrefSetting.getInstance().getModelSensitivity();
      this.mode = 0;
      this.colorIndex = 0;
      this.exitRequested = false;
      this.skin = new Skin(Gdx.files.internal("maindata/uiskin.json"));
      this.stage = new Stage(new ScreenViewport());
      this.batch = new SpriteBatch();
      this.shapeRenderer = new ShapeRenderer();
      this.assetManager = game.getAssetManager();
      this.progressTexture = this.assetManager.get("ui/roundprogress.png", Texture.class);
      this.touchDotTexture = this.assetManager.get("ui/touchdot.png", Texture.class);
      this.touchControlTexture = this.assetManager.get("ui/touchcontrol.png", Texture.class);
      this.gridTexture = this.assetManager.get("ui/bggridtransparency.png", Texture.class);
      // The stage is added first so its actors consume touches before this screen, whose only
      // overridden callback is keyUp.
      InputMultiplexer multi = new InputMultiplexer();
      multi.addProcessor(this.stage);
      multi.addProcessor(this);
      Gdx.input.setInputProcessor(multi);
      AISpriteBatchShader.getInstance().clearNames();
      int padding = Gdx.graphics.getWidth() / 8;
      this.density = (float)Gdx.graphics.getWidth() / 1080.0F;
      this.backgroundImage = new Image();
      this.backgroundImage.setSize((float)Gdx.graphics.getWidth(), (float)Gdx.graphics.getHeight());
      // Both listeners sit on a full-screen image behind all controls, so a touch not taken by a
      // control reaches the brush, pan, pinch and fling handlers. ClickListnerInput returns true
      // from touchDown so the image keeps receiving that touch.
      this.backgroundImage.addListener(this.new ActorListnerPan());
      this.backgroundImage.addListener(this.new ClickListnerInput());
      this.stage.addActor(this.backgroundImage);
      this.buttonBaseY = this.stage.getWidth() / 1080.0F * 545.0F;
      // At 1080 px width toolbarHeight is 192 and buttonSize 144; at 720 px they are 128 and 96.
      this.toolbarHeight = (int)(this.density * 192.0F);
      this.effectTable = new Table();
      this.effectScrollPane = new ScrollPane(this.effectTable, this.skin);
      this.effectScrollPane.getStyle().background = new TiledDrawable(new TextureRegion(this.assetManager.get("ui/bg_transperent.png", Texture.class)));
      // Horizontal scrolling only, so the row of eleven icons can be swiped sideways.
      this.effectScrollPane.setScrollingDisabled(false, true);
      this.buildEffectButtons(this.toolbarHeight);
      this.effectScrollPane.setPosition(0.0F, 0.0F);
      this.effectScrollPane.setSize((float)Gdx.graphics.getWidth(), (float)this.toolbarHeight);
      this.effectScrollPane.setOrigin(Gdx.graphics.getWidth() / 2, this.toolbarHeight / 2);
      this.stage.addActor(this.effectScrollPane);
      this.effectScrollPane.setVisible(true);
      this.buttonSize = (float)this.toolbarHeight * 0.75F;
      this.backButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/icon_back.png", Texture.class))));
      this.backButton.setSize(this.buttonSize, this.buttonSize);
      this.stage.addActor(this.backButton);
      // Top-left corner, inset by a quarter of the button size; the save button mirrors it at top
      // right.
      this.backButton.setPosition(this.backButton.getWidth() / 4.0F, this.stage.getHeight() - this.backButton.getHeight() / 4.0F - this.backButton.getHeight());
      this.backButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Requests closing without saving on the next frame, whatever state is current.
            BackgroundCutScreen.this.state = 2000;
            return true;
         }
      });
      this.backButton.setVisible(true);
      this.saveButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/icon_save_image.png", Texture.class))));
      this.saveButton.setSize(this.buttonSize, this.buttonSize);
      this.stage.addActor(this.saveButton);
      this.saveButton.setPosition(this.stage.getWidth() - this.saveButton.getWidth() / 4.0F - this.saveButton.getWidth(), this.stage.getHeight() - this.saveButton.getHeight() / 4.0F - this.saveButton.getHeight());
      this.saveButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Render builds the merged image on the next frame, then saves and closes through
            // state 1000.
            BackgroundCutScreen.this.state = 1;
            return true;
         }
      });
      this.saveButton.setVisible(true);
      this.undoButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/icon_undo.png", Texture.class))));
      this.undoButton.setSize(this.buttonSize, this.buttonSize);
      this.stage.addActor(this.undoButton);
      // Right edge, half a button above the toolbar; hidden until there is something to undo.
      this.undoButton.setPosition(this.stage.getWidth() - this.undoButton.getWidth() / 4.0F - this.undoButton.getWidth(), this.effectScrollPane.getHeight() + this.buttonSize / 2.0F);
      this.undoButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            BackgroundCutScreen.this.state = 3;
            return true;
         }
      });
      this.undoButton.setVisible(false);
      this.brushPanel = new Table();
      this.brushPanel.setBackground(new TiledDrawable(new TextureRegion(this.assetManager.get("ui/bgdarkgray.png", Texture.class))));
      this.padding = this.buttonSize / 4.0F;
      // Both panels are parked below the screen and hidden; states 4 and 11 place them just under
      // the bottom edge and slide them up.
      this.brushPanel.setPosition(0.0F, -((float)Gdx.graphics.getHeight()));
      this.brushPanel.setSize((float)Gdx.graphics.getWidth(), (float)(this.toolbarHeight * 3));
      this.brushPanel.setOrigin(Gdx.graphics.getWidth() / 2, this.toolbarHeight);
      this.brushPanel.setTouchable(Touchable.enabled);
      this.stage.addActor(this.brushPanel);
      this.brushPanel.setVisible(false);
      this.brushPanel.top();
      // Range -100 to 100 in steps of 1: negative erodes, positive dilates, each 5 units one
      // round.
      this.scaleSlider = new Slider(-100.0F, 100.0F, 1.0F, false, new Slider.SliderStyle(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/seekbar_line.png", Texture.class))), new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/seekbar_thumb.png", Texture.class)))));
      this.scaleSlider.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            Slider s = (Slider)actor;
            // Only a real change counts, so a tap that leaves the thumb in place does not start a
            // recompute.
            if (s.getValue() != BackgroundCutScreen.this.scaleSliderValue) {
               BackgroundCutScreen.this.scaleChanged = true;
               BackgroundCutScreen.this.scaleSliderValue = s.getValue();
            }
         }
      });
      this.scaleSlider.addListener(new ActorGestureListener() {
         @Override
         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            // The slider stays disabled until state 10 shows the result, so a second drag cannot
            // start another worker while one runs.
            if (BackgroundCutScreen.this.scaleChanged) {
               BackgroundCutScreen.this.scaleSlider.setDisabled(true);
               BackgroundCutScreen.this.state = 9;
            }

         }
      });
      this.brushPanel.add(this.scaleSlider).colspan(2).prefWidth((float)Gdx.graphics.getWidth()).prefHeight(this.buttonSize).padTop(this.padding).padRight(this.padding * 2.0F).padLeft(this.padding * 2.0F).align(Align.bottom | Align.center).expandX();
      this.brushPanel.row();
      Label.LabelStyle labelStyle = new Label.LabelStyle(game.font, new Color(-1));
      Label leftLabel = new Label("-100", labelStyle);
      leftLabel.setAlignment(Align.left);
      leftLabel.layout();
      leftLabel.setTouchable(Touchable.disabled);
      this.brushPanel.add(leftLabel).prefHeight(this.buttonSize / 2.0F).padBottom(this.padding).padLeft(this.padding * 2.0F).align(Align.topLeft);
      Label rightLabel = new Label("+100", labelStyle);
      rightLabel.setAlignment(Align.right);
      rightLabel.layout();
      rightLabel.setTouchable(Touchable.disabled);
      this.brushPanel.add(rightLabel).prefHeight(this.buttonSize / 2.0F).padBottom(this.padding).padRight(this.padding * 2.0F).align(Align.topRight);
      this.brushPanel.row();
      Image cancelButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_cancel.png", Texture.class))));
      cancelButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Ignored while scaling runs in states 9 and 10, so resultPixmap is not disposed under
            // the worker; event.stop keeps the tap off the canvas.
            if (BackgroundCutScreen.this.state != 9 && BackgroundCutScreen.this.state != 10) {
               BackgroundCutScreen.this.state = 6;
            }

            event.stop();
            return true;
         }
      });
      this.brushPanel.add(cancelButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padBottom(this.padding).padRight(this.padding).align(Align.bottomRight).expandY();
      this.brushDoneButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_done.png", Texture.class))));
      this.brushDoneButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Blocked during states 9 and 10 for the same reason as cancel; applying happens in
            // state 7.
            if (BackgroundCutScreen.this.state != 9 && BackgroundCutScreen.this.state != 10) {
               BackgroundCutScreen.this.state = 7;
            }

            event.stop();
            return true;
         }
      });
      this.brushPanel.add(this.brushDoneButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padBottom(this.padding).padRight(this.padding).align(Align.bottomLeft).expandY();
      this.modePanel = new Table();
      this.modePanel.setBackground(new TiledDrawable(new TextureRegion(this.assetManager.get("ui/bgdarkgray.png", Texture.class))));
      this.modePanel.setPosition(0.0F, -((float)Gdx.graphics.getHeight()));
      this.modePanel.setSize((float)Gdx.graphics.getWidth(), (float)(this.toolbarHeight * 4));
      this.modePanel.setOrigin(Gdx.graphics.getWidth() / 2, this.toolbarHeight);
      this.modePanel.setTouchable(Touchable.enabled);
      this.stage.addActor(this.modePanel);
      this.modePanel.setVisible(false);
      this.modePanel.top();
      this.rebuildModePanel();
      this.cameraBaseSize = (int)(this.buttonSize * 5.0F);
   }

   /**
    * Recreates the mode panel from mode, detectMode and colorIndex so its images show the current
    * choice. It must rerun whenever mode changes, because mode 0 shows three detection rows and
    * mode 1 shows key buttons and a tolerance slider; it replaces the button, table and slider
    * fields with new actors.
    */
   private void rebuildModePanel() {
      this.modePanel.clearChildren();
      this.padding = this.buttonSize / 4.0F;
      this.aiButton = this.mode == 0 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_ai_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_ai_normal.png", Texture.class))));
      this.aiButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Only from idle. Picking AI rebuilds the panel for mode 0 and starts a detection
            // preview with the current detectMode.
            if (BackgroundCutScreen.this.state == 0) {
               BackgroundCutScreen.this.mode = 0;
               BackgroundCutScreen.this.rebuildModePanel();
               BackgroundCutScreen.this.state = 18;
            }

            event.stop();
            return true;
         }
      });
      this.modePanel.add(this.aiButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padTop(this.padding).padRight(this.padding).align(Align.topRight).expandY();
      this.thresholdButton = this.mode == 1 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_threshhold_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_threshold_normal.png", Texture.class))));
      this.thresholdButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Picking threshold rebuilds the panel for mode 1 and starts a threshold preview in
            // state 16.
            if (BackgroundCutScreen.this.state == 0) {
               BackgroundCutScreen.this.mode = 1;
               BackgroundCutScreen.this.rebuildModePanel();
               BackgroundCutScreen.this.state = 16;
            }

            event.stop();
            return true;
         }
      });
      this.modePanel.add(this.thresholdButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padTop(this.padding).padRight(this.padding).align(Align.topLeft).expandY();
      if (this.mode == 0) {
         this.modePanel.row();
         this.detectTable = new Table();
         this.modePanel.add(this.detectTable).colspan(2).fillX();
         this.detectAllButton = this.detectMode == 2 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_nomal.png", Texture.class))));
         // The three detection buttons act as radio buttons: each listener marks itself selected,
         // the other two normal, and reruns detection.
         this.detectAllButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.detectMode = 2;
                  BackgroundCutScreen.this.detectAllButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_selected.png", Texture.class))));
                  BackgroundCutScreen.this.peopleOnlyButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.peopleVehiclesButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.state = 18;
               }

               event.stop();
               return true;
            }
         });
         this.detectTable.add(this.detectAllButton).prefWidth(this.buttonSize / 2.0F).prefHeight(this.buttonSize / 2.0F).padTop(this.padding).padLeft(this.padding).padRight(this.padding).align(Align.left);
         Label detectAllLabel = new Label("Detect all objects", new Label.LabelStyle(this.assets.font, new Color(-1)));
         // Labels swallow touches so a tap on text does not fall through to the canvas.
         detectAllLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               event.stop();
               return true;
            }
         });
         this.detectTable.add(detectAllLabel).prefHeight(this.buttonSize / 2.0F).padLeft(this.padding).padTop(this.padding).align(Align.left).expandX();
         this.detectTable.row();
         this.peopleVehiclesButton = this.detectMode == 1 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_nomal.png", Texture.class))));
         this.peopleVehiclesButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.detectMode = 1;
                  BackgroundCutScreen.this.peopleVehiclesButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_selected.png", Texture.class))));
                  BackgroundCutScreen.this.peopleOnlyButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.detectAllButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.state = 18;
               }

               event.stop();
               return true;
            }
         });
         this.detectTable.add(this.peopleVehiclesButton).prefWidth(this.buttonSize / 2.0F).prefHeight(this.buttonSize / 2.0F).padTop(this.padding / 2.0F).padLeft(this.padding).padRight(this.padding).align(Align.left);
         Label peopleVehiclesLabel = new Label("Detect people and vehicles", new Label.LabelStyle(this.assets.font, new Color(-1)));
         peopleVehiclesLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               event.stop();
               return true;
            }
         });
         this.detectTable.add(peopleVehiclesLabel).prefHeight(this.buttonSize / 2.0F).padLeft(this.padding).padTop(this.padding / 2.0F).align(Align.left).expandX();
         this.detectTable.row();
         this.peopleOnlyButton = this.detectMode == 0 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_nomal.png", Texture.class))));
         this.peopleOnlyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.detectMode = 0;
                  BackgroundCutScreen.this.peopleOnlyButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_selected.png", Texture.class))));
                  BackgroundCutScreen.this.peopleVehiclesButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.detectAllButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_nomal.png", Texture.class))));
                  BackgroundCutScreen.this.state = 18;
               }

               event.stop();
               return true;
            }
         });
         this.detectTable.add(this.peopleOnlyButton).prefWidth(this.buttonSize / 2.0F).prefHeight(this.buttonSize / 2.0F).padTop(this.padding / 2.0F).padLeft(this.padding).padRight(this.padding).align(Align.left);
         Label peopleOnlyLabel = new Label("Detect people only", new Label.LabelStyle(this.assets.font, new Color(-1)));
         peopleOnlyLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               event.stop();
               return true;
            }
         });
         this.detectTable.add(peopleOnlyLabel).prefHeight(this.buttonSize / 2.0F).padLeft(this.padding).padTop(this.padding / 2.0F).align(Align.left).expandX();
      }

      if (this.mode == 1) {
         this.modePanel.row();
         this.keyTable = new Table();
         this.modePanel.add(this.keyTable).colspan(2).fillX();
         Label keyLabel = new Label("Key: ", new Label.LabelStyle(this.assets.font, new Color(-1)));
         keyLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               event.stop();
               return true;
            }
         });
         this.keyTable.add(keyLabel).prefHeight(this.buttonSize).padLeft(this.padding).padTop(this.padding).align(Align.left);
         this.greenButton = this.colorIndex == 0 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_green_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_green_normal.png", Texture.class))));
         // Each key button selects its colorIndex, restyles all four, sets tolerance visibility
         // and reruns the threshold preview from idle.
         this.greenButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.colorIndex = 0;
                  BackgroundCutScreen.this.greenButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_green_selected.png", Texture.class))));
                  BackgroundCutScreen.this.blueButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_blue_normal.png", Texture.class))));
                  BackgroundCutScreen.this.redButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_red_normal.png", Texture.class))));
                  BackgroundCutScreen.this.alphaButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_alpha_normal.png", Texture.class))));
                  BackgroundCutScreen.this.toleranceLabel.setVisible(true);
                  BackgroundCutScreen.this.toleranceSlider.setVisible(true);
                  BackgroundCutScreen.this.state = 16;
               }

               event.stop();
               return true;
            }
         });
         this.keyTable.add(this.greenButton).prefWidth(this.buttonSize).prefHeight(this.buttonSize).padTop(this.padding).padLeft(this.padding).padRight(this.padding).align(Align.left);
         this.blueButton = this.colorIndex == 1 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_blue_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_blue_normal.png", Texture.class))));
         this.blueButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.colorIndex = 1;
                  BackgroundCutScreen.this.blueButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_blue_selected.png", Texture.class))));
                  BackgroundCutScreen.this.greenButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_green_normal.png", Texture.class))));
                  BackgroundCutScreen.this.redButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_red_normal.png", Texture.class))));
                  BackgroundCutScreen.this.alphaButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_alpha_normal.png", Texture.class))));
                  BackgroundCutScreen.this.toleranceLabel.setVisible(true);
                  BackgroundCutScreen.this.toleranceSlider.setVisible(true);
                  BackgroundCutScreen.this.state = 16;
               }

               event.stop();
               return true;
            }
         });
         this.keyTable.add(this.blueButton).prefWidth(this.buttonSize).prefHeight(this.buttonSize).padTop(this.padding).padLeft(this.padding).padRight(this.padding).align(Align.left);
         this.redButton = this.colorIndex == 2 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_red_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_red_normal.png", Texture.class))));
         this.redButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.colorIndex = 2;
                  BackgroundCutScreen.this.redButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_red_selected.png", Texture.class))));
                  BackgroundCutScreen.this.greenButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_green_normal.png", Texture.class))));
                  BackgroundCutScreen.this.blueButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_blue_normal.png", Texture.class))));
                  BackgroundCutScreen.this.alphaButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_alpha_normal.png", Texture.class))));
                  BackgroundCutScreen.this.toleranceLabel.setVisible(true);
                  BackgroundCutScreen.this.toleranceSlider.setVisible(true);
                  BackgroundCutScreen.this.state = 16;
               }

               event.stop();
               return true;
            }
         });
         this.keyTable.add(this.redButton).prefWidth(this.buttonSize).prefHeight(this.buttonSize).padTop(this.padding).padLeft(this.padding).padRight(this.padding).align(Align.left);
         this.alphaButton = this.colorIndex == 3 ? new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_alpha_selected.png", Texture.class)))) : new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_alpha_normal.png", Texture.class))));
         this.alphaButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               if (BackgroundCutScreen.this.state == 0) {
                  BackgroundCutScreen.this.colorIndex = 3;
                  BackgroundCutScreen.this.alphaButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_alpha_selected.png", Texture.class))));
                  BackgroundCutScreen.this.greenButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_green_normal.png", Texture.class))));
                  BackgroundCutScreen.this.blueButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_blue_normal.png", Texture.class))));
                  BackgroundCutScreen.this.redButton.setDrawable(new TextureRegionDrawable(new TextureRegion(BackgroundCutScreen.this.assetManager.get("ui/btn_red_normal.png", Texture.class))));
                  BackgroundCutScreen.this.toleranceLabel.setVisible(false);
                  BackgroundCutScreen.this.toleranceSlider.setVisible(false);
                  BackgroundCutScreen.this.state = 16;
               }

               event.stop();
               return true;
            }
         });
         this.keyTable.add(this.alphaButton).prefWidth(this.buttonSize).prefHeight(this.buttonSize).padTop(this.padding).padLeft(this.padding).padRight(this.padding).align(Align.left).expandX();
         // The alpha key is offered only when callback.hasAlpha() is true.
         if (!this.callback.hasAlpha()) {
            this.alphaButton.setVisible(false);
         }

         this.modePanel.row();
         this.toleranceTable = new Table();
         this.modePanel.add(this.toleranceTable).colspan(2).fillX();
         this.toleranceLabel = new Label("Tolerance %: ", new Label.LabelStyle(this.assets.font, new Color(-1)));
         this.toleranceLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
               event.stop();
               return true;
            }
         });
         this.toleranceTable.add(this.toleranceLabel).prefHeight(this.buttonSize).padLeft(this.padding).padTop(this.padding).align(Align.left | Align.center);
         // Range 0.01 to 1 in steps of 0.01. The listeners are added after setValue, so building
         // the panel fires no change event.
         this.toleranceSlider = new Slider(0.01F, 1.0F, 0.01F, false, new Slider.SliderStyle(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/seekbar_line.png", Texture.class))), new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/seekbar_thumb.png", Texture.class)))));
         this.toleranceSlider.setValue(0.5F);
         this.toleranceSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
               Slider s = (Slider)actor;
               if (s.getValue() != BackgroundCutScreen.this.toleranceValue) {
                  BackgroundCutScreen.this.toleranceChanged = true;
                  BackgroundCutScreen.this.toleranceValue = s.getValue();
               }

            }
         });
         this.toleranceSlider.addListener(new ActorGestureListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
               super.touchUp(event, x, y, pointer, button);
               // Disabled until state 17 shows the new preview, so one drag yields one recompute.
               if (BackgroundCutScreen.this.toleranceChanged) {
                  BackgroundCutScreen.this.toleranceSlider.setDisabled(true);
                  BackgroundCutScreen.this.state = 16;
               }

            }
         });
         this.toleranceTable.add(this.toleranceSlider).colspan(1).prefWidth((float)Gdx.graphics.getWidth()).prefHeight(this.buttonSize).padTop(this.padding).padRight(this.padding).padLeft(this.padding).align(Align.bottom | Align.center).expandX();
         // Keeps the tolerance controls hidden on rebuild when the alpha key is already chosen,
         // matching the alpha button's listener.
         if (this.colorIndex == 3) {
            this.toleranceLabel.setVisible(false);
            this.toleranceSlider.setVisible(false);
         }
      }

      this.modePanel.row();
      Image cancelButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_cancel.png", Texture.class))));
      cancelButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Blocked while a preview is built or awaited in states 16 to 19, so cancel cannot
            // dispose and done cannot merge an unfinished chromaPixmap.
            if (BackgroundCutScreen.this.state != 16 && BackgroundCutScreen.this.state != 17 && BackgroundCutScreen.this.state != 18 && BackgroundCutScreen.this.state != 19) {
               BackgroundCutScreen.this.state = 13;
            }

            event.stop();
            return true;
         }
      });
      this.modePanel.add(cancelButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padBottom(this.padding).padRight(this.padding).align(Align.bottomRight).expandY();
      this.keyDoneButton = new Image(new TextureRegionDrawable(new TextureRegion(this.assetManager.get("ui/btn_done.png", Texture.class))));
      this.keyDoneButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (BackgroundCutScreen.this.state != 16 && BackgroundCutScreen.this.state != 17 && BackgroundCutScreen.this.state != 18 && BackgroundCutScreen.this.state != 19) {
               BackgroundCutScreen.this.state = 14;
            }

            event.stop();
            return true;
         }
      });
      this.modePanel.add(this.keyDoneButton).prefWidth(this.buttonSize * 2.0F).prefHeight(this.buttonSize).padBottom(this.padding).padRight(this.padding).align(Align.bottomLeft).expandY();
      this.modePanel.validate();
   }

   @Override
   public void show() {
      Gdx.app.log("MaskEditScreen", "MaskEditScreen.show() called");
      // Catches back so keyUp handles it rather than the system.
      Gdx.input.setCatchKey(Input.Keys.BACK, true);
      this.callback.setMode("MaskEditScreen");
   }

   @Override
   public void render(float delta) {
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      // Actions get at most 1/30 s per frame, so a slow frame does not jump floating-label
      // animations.
      this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));
      if (this.batch == null) {
         this.batch = new SpriteBatch();
      }

      if (this.uiCamera == null) {
         this.uiCamera = new OrthographicCamera();
         this.uiCamera.setToOrtho(false, (float)Gdx.graphics.getWidth(), (float)Gdx.graphics.getHeight());
      }

      // camera views the canvas and is zoomed and panned; uiCamera stays fixed at screen size.
      if (this.camera == null) {
         this.camera = new OrthographicCamera();
         this.camera.setToOrtho(false, (float)Gdx.graphics.getWidth(), (float)Gdx.graphics.getHeight());
      }

      // Zoom eases back to 1 once pinching has stopped
      if (this.camera.zoom > 1.0F && TimeUtils.millis() - this.lastPinchTime > 100L) {
         // From the 1.5 cap, zoom falls 5% per frame: 1.5, 1.425, 1.354 and so on, passing below 1
         // on the eighth frame, where it is clamped.
         this.camera.zoom *= 0.95F;
         if (this.camera.zoom < 1.0F) {
            this.camera.zoom = 1.0F;
         }
      }

      // At zoom 1 the view drifts back to the stage center once panning has stopped
      if (this.camera.zoom == 1.0F && TimeUtils.millis() - this.lastPanTime > 100L) {
         // Each frame moves a tenth of the remaining distance, so an offset of 200 becomes 180,
         // then 162, shrinking geometrically.
         Vector3 recenter = new Vector3(this.stage.getWidth() / 2.0F - this.camera.position.x, this.stage.getHeight() / 2.0F - this.camera.position.y, 0.0F);
         recenter.scl(0.1F);
         this.camera.position.add(recenter);
      }

      // Fling velocity decays 5% per frame and stops below 1: a start of 20 units per frame takes
      // 59 frames to die out.
      if (this.flingX != 0.0F || this.flingY != 0.0F) {
         this.camera.position.add(new Vector3(this.flingX, this.flingY, 0.0F));
         this.flingX *= 0.95F;
         if (Math.abs(this.flingX) < 1.0F) {
            this.flingX = 0.0F;
         }

         this.flingY *= 0.95F;
         if (Math.abs(this.flingY) < 1.0F) {
            this.flingY = 0.0F;
         }
      }

      this.camera.update();
      this.batch.setProjectionMatrix(this.camera.combined);
      this.batch.begin();
      // Source, masks and undo history are set up one step per frame
      if (this.initStep == 1) {
         // With no source the photo is imported now. If that fails too, the editor closes as
         // back does.
         if (this.callback.getSourceImage() == null) {
            this.callback.importImage(this.callback.getInputImagePath(), 0);
         }

         if (this.getSourcePixmap() == null) {
            this.state = 2000;
         } else if (this.sourceTexture == null) {
            this.sourceTexture = new Texture(this.getSourcePixmap());
            // Nearest filtering keeps image and mask pixels sharp when zoomed in.
            this.sourceTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
         }

         this.initStep = 2;
      } else if (this.initStep == 2) {
         // loadModel is called before applyMask, whose mode 0 path runs detection through the
         // callback.
         this.callback.loadModel(513);
         if (this.originalPixmap == null) {
            // mode is 0 at this point, so the first mask comes from callback.detectObjects with
            // the preference detectMode.
            this.originalPixmap = this.applyMask(this.getSourcePixmap());
            // From here basePixmap and originalPixmap are one object, which dispose frees once
            // through originalPixmap.
            this.basePixmap = this.originalPixmap;
         }

         this.initStep = 3;
      } else if (this.initStep == 3) {
         if (this.maskPixmap == null && this.originalPixmap != null) {
            this.maskPixmap = new Pixmap(this.originalPixmap.getWidth(), this.originalPixmap.getHeight(), this.originalPixmap.getFormat());
            // Blending None makes fillCircle overwrite pixels with the brush colour, so an
            // all-zero eraser colour clears the mask rather than blending to no change.
            this.maskPixmap.setBlending(Pixmap.Blending.None);
            this.maskPixmap.setFilter(Pixmap.Filter.NearestNeighbour);
            this.maskPixmap.drawPixmap(this.originalPixmap, 0, 0);
         }

         this.initStep = 4;
      } else if (this.initStep == 4) {
         if (this.displayTexture == null) {
            this.displayTexture = new Texture(this.basePixmap);
            this.displayTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
         }

         if (this.undoHistory == null && this.originalPixmap != null && this.displayTexture != null) {
            // The history is built over the committed mask and the display texture; state 14
            // replaces it after an algorithm change.
            this.undoHistory = new AIImageUndo(this.originalPixmap, this.displayTexture);
         }

         this.initStep = 0;
      }

      if (this.initStep == 0) {
         // The source is drawn first; the transparency grid goes behind it only while the alpha
         // key is previewed in threshold mode.
         this.drawCanvas(this.sourceTexture, this.mode == 1 && this.panelVisible && this.colorIndex == 3, Color.WHITE);
         if (this.mode == 1 && this.panelVisible) {
            // While the threshold panel is up the mask stays at alpha 0.8 for 1 s, then one cosine
            // cycle at 2.5 Hz dips it to 0 and back in 0.4 s, and the timer restarts.
            this.pulseTimer -= delta;
            if (this.pulseTimer < 0.0F) {
               this.pulsePhase += delta * MathUtils.PI2 * 2.5F;
               if (this.pulsePhase >= MathUtils.PI2) {
                  this.pulsePhase = 0.0F;
                  this.pulseTimer = 1.0F;
               }

               this.pulseColor.a = MathUtils.cos(this.pulsePhase) * 0.4F + 0.4F;
               this.drawCanvas(this.displayTexture, false, this.pulseColor);
            } else {
               this.pulseColor.a = 0.8F;
               this.drawCanvas(this.displayTexture, false, this.pulseColor);
            }
         } else {
            this.drawCanvas(this.displayTexture, false, this.overlayColor);
         }

         // One second after the last brush touch up the stroke is committed and the undo button
         // updated.
         if (this.touchUpTime != -1L && TimeUtils.millis() - this.touchUpTime > 1000L) {
            this.brushing = false;
            this.touchUpTime = -1L;
            this.panOffset.setZero();
            this.finishSelection(true);
         }

         // Ring and dot sizes are in world units scaled by zoom, so their screen size is constant.
         // At buttonSize 144 and pencil large, zoom 1 gives a 720 ring and a 320 dot; zoom 0.5
         // gives 360 and 160, both still 720 and 320 screen pixels.
         if (this.brushing && this.brushEffectFlags[this.effectIndex]) {
            this.brushRadius = (float)this.cameraBaseSize * this.camera.zoom;
            float displayDiameter = (float)Math.max(1, (int)((float)(this.brushSizes[this.effectIndex] * 2) * this.zoomFactor));
            if (displayDiameter < (float)(this.brushMinSizes[this.effectIndex] * 2)) {
               displayDiameter = (float)(this.brushMinSizes[this.effectIndex] * 2);
            }

            if (this.brushRadius < displayDiameter * 1.1F) {
               this.brushRadius = displayDiameter * 1.1F;
            }

            this.batch.draw(this.touchControlTexture, this.touchPos.x - this.brushRadius / 2.0F, this.touchPos.y - this.brushRadius / 2.0F, this.brushRadius, this.brushRadius);
            this.batch.draw(this.touchDotTexture, this.touchPos.x - displayDiameter / 2.0F, this.touchPos.y - displayDiameter / 2.0F, displayDiameter, displayDiameter);
            // A touch ends the cursor preview at screen centre.
            this.showBrushCursor = false;
         }

         if (this.showBrushCursor && this.brushEffectFlags[this.effectIndex]) {
            // The preview dot sits at screen centre, shifted by panOffset, for cursorTimer seconds
            // after a brush tool is picked.
            Vector3 worldPos = new Vector3((float)(Gdx.graphics.getWidth() / 2), (float)(Gdx.graphics.getHeight() / 2), 0.0F);
            this.camera.unproject(worldPos);
            this.cursorPos.x = worldPos.x - this.panOffset.x;
            this.cursorPos.y = worldPos.y - this.panOffset.y;
            float displayDiameter = (float)Math.max(1, (int)((float)(this.brushSizes[this.effectIndex] * 2) * this.zoomFactor));
            if (displayDiameter < (float)(this.brushMinSizes[this.effectIndex] * 2)) {
               displayDiameter = (float)(this.brushMinSizes[this.effectIndex] * 2);
            }

            this.batch.draw(this.touchDotTexture, this.cursorPos.x - displayDiameter / 2.0F, this.cursorPos.y - displayDiameter / 2.0F, displayDiameter, displayDiameter);
            this.cursorTimer -= delta;
            if (this.cursorTimer < 0.0F) {
               this.showBrushCursor = false;
            }
         }
      }

      // Status text and spinner draw on top of the canvas in the same batch pass.
      if (this.state == 9 || this.state == 10) {
         this.drawStatusText(delta, "Scaling..");
      }

      if (this.state == 16 || this.state == 17 || this.state == 18 || this.state == 19) {
         this.drawStatusText(delta, "Mask calc..");
      }

      if (this.state == 1) {
         this.drawStatusText(delta, "Saving..");
      }

      this.batch.end();
      this.uiCamera.update();
      this.batch.setProjectionMatrix(this.uiCamera.combined);
      this.stage.draw();
      // Checked after stage.draw so the close runs after this frame's UI has drawn.
      if (this.backPressed) {
         this.closeEditor();
         this.backPressed = false;
      }

      this.drawScrollingText(delta);
      // States that return keep running on the next frame; the others fall back to idle
      switch (this.state) {
         case 1:
            if (this.basePixmap != null) {
               // A stroke still waiting for its 1 s commit belongs in the saved mask too.
               this.finishSelection(false);
               // The merged image keeps source pixels and takes its transparency from the
               // committed mask.
               this.savePixmap = this.mergeMasks(this.getSourcePixmap(), this.basePixmap, false, 0.0F);
               this.state = 1000;
               return;
            }
            break;
         case 2:
            // Uploads the whole maskPixmap after each dab so the stroke shows at once; nothing is
            // committed here.
            this.displayTexture.draw(this.maskPixmap, 0, 0);
            break;
         case 3:
            // Undo restores through the history; maskPixmap is then recopied from basePixmap so
            // later dabs start from the restored mask.
            this.undoHistory.undo();
            this.maskPixmap.drawPixmap(this.basePixmap, 0, 0);
            if (this.undoHistory.size() == 0) {
               this.undoButton.setVisible(false);
            } else {
               this.undoButton.setVisible(true);
            }
            break;
         case 4:
            // Opens the scale panel from a reset slider and no pending result, so done without a
            // drag changes nothing; the view is reset to zoom 1 and centred.
            this.panelOpen = true;
            this.brushPanel.setY(-this.brushPanel.getHeight());
            this.brushPanel.setVisible(true);
            this.brushPanel.setTouchable(Touchable.enabled);
            this.brushPanel.toFront();
            this.effectScrollPane.setTouchable(Touchable.disabled);
            this.scaleSliderValue = 0.0F;
            this.scaleSlider.setValue(0.0F);
            this.scaleChanged = false;
            this.hasResult = false;
            this.backButton.setVisible(false);
            this.saveButton.setVisible(false);
            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 5;
            return;
         case 5: {
            // The panel rises four screen heights per second. On a 1920 px screen at 60 fps that
            // is 128 px per frame, so a 576 px panel starting at -576 is up in five frames.
            float y = delta * 4.0F * (float)Gdx.graphics.getHeight() + this.brushPanel.getY();
            if (y >= 0.0F) {
               y = 0.0F;
               this.state = 0;
               // Shows the scale effect's label just under the top of the panel once it has
               // arrived.
               this.showFloatingLabel(this.effectViews.get(1).getLabel(), this.stage.getWidth() / 2.0F, this.brushPanel.getHeight() * 0.9F, 1);
            }

            this.brushPanel.setY(y);
            return;
         }
         case 6:
            this.brushPanel.setTouchable(Touchable.disabled);
            // Cancel discards any erode or dilate result and shows the committed mask again.
            if (this.resultPixmap != null) {
               this.resultPixmap.dispose();
               this.resultPixmap = null;
            }

            this.displayTexture.draw(this.basePixmap, 0, 0);
            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 8;
            return;
         case 7:
            this.brushPanel.setTouchable(Touchable.disabled);
            if (this.hasResult) {
               // The full-mask region is recorded before basePixmap is overwritten, the same order
               // finishSelection uses for strokes.
               this.undoHistory.addRegion(new Rectangle(0.0F, 0.0F, (float)this.basePixmap.getWidth(), (float)this.basePixmap.getHeight()));
               this.undoButton.setVisible(true);
               this.basePixmap.drawPixmap(this.resultPixmap, 0, 0);
               this.resultPixmap.dispose();
               this.resultPixmap = null;
               this.displayTexture.draw(this.basePixmap, 0, 0);
               this.maskPixmap.drawPixmap(this.basePixmap, 0, 0);
            }

            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 8;
            return;
         case 8: {
            float y = this.brushPanel.getY() - delta * 4.0F * (float)Gdx.graphics.getHeight();
            // Mirrors the slide up; once hidden, the toolbar and top buttons return.
            if (y <= -this.brushPanel.getHeight()) {
               y = -this.brushPanel.getHeight();
               this.brushPanel.setVisible(false);
               this.effectScrollPane.setTouchable(Touchable.enabled);
               this.panelOpen = false;
               this.backButton.setVisible(true);
               this.saveButton.setVisible(true);
               this.state = 0;
               // Runs after state is 0 because selectEffect acts only from idle; it switches back
               // to pan and zoom.
               this.selectEffect(this.iconNames[0]);
            }

            this.brushPanel.setY(y);
            return;
         }
         case 9:
            // calcDone is cleared before the thread starts so state 10 cannot see the previous
            // run's flag.
            this.calcDone = false;
            if (this.resultPixmap != null) {
               this.resultPixmap.dispose();
               this.resultPixmap = null;
            }

            (new Thread() {
               @Override
               public synchronized void run() {
                  try {
                     // Each 5 slider units make one round, truncated: -37 gives 7 erode rounds, 4
                     // gives 0 rounds and no result.
                     int rounds = (int)Math.abs(BackgroundCutScreen.this.scaleSliderValue / 5.0F);
                     Gdx.app.log("MaskEditScreen", "Rounds: " + rounds + " scaleSliderPreviousValue: " + BackgroundCutScreen.this.scaleSliderValue);
                     if (rounds == 0) {
                        BackgroundCutScreen.this.hasResult = false;
                     } else if (BackgroundCutScreen.this.scaleSliderValue < 0.0F) {
                        AIMaskErode erodeAgent = new AIMaskErode(rounds);
                        BackgroundCutScreen.this.resultPixmap = erodeAgent.erode(BackgroundCutScreen.this.basePixmap, null);
                        BackgroundCutScreen.this.hasResult = true;
                     } else {
                        AIMaskDilate dilateAgent = new AIMaskDilate(rounds);
                        BackgroundCutScreen.this.resultPixmap = dilateAgent.dilate(BackgroundCutScreen.this.basePixmap, null);
                        BackgroundCutScreen.this.hasResult = true;
                     }

                     BackgroundCutScreen.this.calcDone = true;
                  } catch (Throwable e) {
                     e.printStackTrace();
                     // A failed round leaves no result, and state 10 shows basePixmap again.
                     BackgroundCutScreen.this.hasResult = false;
                     BackgroundCutScreen.this.calcDone = true;
                  }

               }
            }).start();
            this.state = 10;
            return;
         case 10:
            if (!this.calcDone) {
               return;
            }

            // With no result, for a zero-round or failed run, the committed mask is shown again.
            this.displayTexture.draw(this.hasResult ? this.resultPixmap : this.basePixmap, 0, 0);
            this.state = 0;
            this.scaleSlider.setDisabled(false);
            return;
         case 11:
            // Rebuilds the panel for the current mode and snapshots its settings for cancel.
            // chromaReady is cleared so done without a new preview keeps the committed mask.
            this.rebuildModePanel();
            this.panelVisible = true;
            this.savedMode = this.mode;
            this.savedDetectMode = this.detectMode;
            this.savedColorIndex = this.colorIndex;
            this.savedTolerance = this.toleranceValue;
            this.modePanel.setY(-this.modePanel.getHeight());
            this.modePanel.setVisible(true);
            this.modePanel.setTouchable(Touchable.enabled);
            this.modePanel.toFront();
            this.effectScrollPane.setTouchable(Touchable.disabled);
            if (this.mode == 1) {
               this.toleranceSlider.setValue(this.toleranceValue);
               this.toleranceChanged = false;
            }

            this.chromaReady = false;
            this.backButton.setVisible(false);
            this.saveButton.setVisible(false);
            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 12;
            return;
         case 12: {
            // Mode 1 goes straight to a threshold preview on arrival; mode 0 waits for the user to
            // choose a detection option.
            float y = delta * 4.0F * (float)Gdx.graphics.getHeight() + this.modePanel.getY();
            if (y >= 0.0F) {
               y = 0.0F;
               if (this.mode == 1) {
                  this.state = 16;
               } else {
                  this.state = 0;
               }

               this.showFloatingLabel(this.effectViews.get(2).getLabel(), this.stage.getWidth() / 2.0F, this.modePanel.getHeight() * 0.9F, 1);
            }

            this.modePanel.setY(y);
            return;
         }
         case 13:
            // Cancel restores the settings from state 11 and drops any preview and threshold
            // processor.
            this.mode = this.savedMode;
            this.detectMode = this.savedDetectMode;
            this.colorIndex = this.savedColorIndex;
            this.toleranceValue = this.savedTolerance;
            this.modePanel.setTouchable(Touchable.disabled);
            if (this.chromaPixmap != null) {
               this.chromaPixmap.dispose();
               this.chromaPixmap = null;
            }

            if (this.thresholdProcessor != null) {
               this.thresholdProcessor.release();
               this.thresholdProcessor = null;
            }

            this.displayTexture.draw(this.basePixmap, 0, 0);
            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 15;
            return;
         case 14:
            this.modePanel.setTouchable(Touchable.disabled);
            if (this.chromaReady) {
               if (this.mode == 1) {
                  // The threshold mask is recomputed with the chosen key colour and final flag
                  // rather than the white preview used in state 16.
                  this.thresholdProcessor.process(this.colorIndex, this.toleranceSlider.getValue(), this.keyColors[this.colorIndex], false);
                  this.chromaPixmap = this.thresholdProcessor.getPixmap();
               }

               this.basePixmap.drawPixmap(this.chromaPixmap, 0, 0);
               this.chromaPixmap.dispose();
               this.chromaPixmap = null;
               if (this.thresholdProcessor != null) {
                  this.thresholdProcessor.release();
                  this.thresholdProcessor = null;
               }

               this.displayTexture.draw(this.basePixmap, 0, 0);
               this.maskPixmap.drawPixmap(this.basePixmap, 0, 0);
               // The undo history is rebuilt from the new mask, so undo cannot step back past an
               // algorithm change.
               this.undoHistory.disposePixmaps();
               this.undoHistory = new AIImageUndo(this.basePixmap, this.displayTexture);
            }

            this.camera.zoom = 1.0F;
            this.camera.position.set(this.stage.getWidth() / 2.0F, this.stage.getHeight() / 2.0F, 0.0F);
            this.state = 15;
            return;
         case 15: {
            float y = this.modePanel.getY() - delta * 4.0F * (float)Gdx.graphics.getHeight();
            // On arrival below the screen an exit requested elsewhere closes the editor; otherwise
            // the pan tool is reselected from idle.
            if (y <= -this.modePanel.getHeight()) {
               y = -this.modePanel.getHeight();
               this.modePanel.setVisible(false);
               this.effectScrollPane.setTouchable(Touchable.enabled);
               this.panelVisible = false;
               this.backButton.setVisible(true);
               this.saveButton.setVisible(true);
               if (this.exitRequested) {
                  this.closeEditor();
               }

               this.state = 0;
               this.selectEffect(this.iconNames[0]);
            }

            this.modePanel.setY(y);
            return;
         }
         case 16:
            // Threshold preview runs on the render thread in this frame; the processor is created
            // on first use from the source texture and reused until cancel or done.
            this.workerDone = false;
            if (this.chromaPixmap != null) {
               this.chromaPixmap.dispose();
               this.chromaPixmap = null;
            }

            if (this.thresholdProcessor == null) {
               Gdx.app.log("MaskEditScreen", "Source image size: " + this.sourceTexture.getWidth() + ", " + this.sourceTexture.getHeight());
               this.thresholdProcessor = new ThreshholdPixel(this.sourceTexture, this.colorIndex, this.toleranceSlider.getValue());
            }

            // Preview pass with white and the preview flag; state 14 reruns it with the key colour
            // for the committed mask.
            this.thresholdProcessor.process(this.colorIndex, this.toleranceSlider.getValue(), new float[]{1.0F, 1.0F, 1.0F, 1.0F}, true);
            this.chromaPixmap = this.thresholdProcessor.getPixmap();
            Gdx.app.log("MaskEditScreen", "Chroma mask size: " + this.chromaPixmap.getWidth() + ", " + this.chromaPixmap.getHeight());
            this.chromaReady = true;
            this.workerDone = true;
            this.state = 17;
            return;
         case 17:
            if (this.workerDone) {
               // Shows the preview and re-enables the tolerance slider disabled by its touch up.
               this.displayTexture.draw(this.chromaReady ? this.chromaPixmap : this.basePixmap, 0, 0);
               this.state = 0;
               this.toleranceSlider.setDisabled(false);
            }
            return;
         case 18:
            // Any earlier candidate is disposed before the worker replaces it.
            this.workerDone = false;
            if (this.chromaPixmap != null) {
               this.chromaPixmap.dispose();
               this.chromaPixmap = null;
            }

            // chromaReady is raised before the worker starts, and lowered again if it fails. The
            // panel's cancel and done buttons are blocked until state 19 ends, so neither can
            // dispose or merge an unfinished chromaPixmap.
            this.chromaReady = true;
            this.state = 19;
            (new Thread() {
               @Override
               public synchronized void run() {
                  try {
                     // Detection runs on the worker with the current source and detectMode;
                     // workerDone is set last so render never reads a half-assigned result.
                     BackgroundCutScreen.this.chromaPixmap = BackgroundCutScreen.this.callback.detectObjects(BackgroundCutScreen.this.getSourcePixmap(), BackgroundCutScreen.this.detectMode);
                     BackgroundCutScreen.this.workerDone = true;
                  } catch (Throwable e) {
                     e.printStackTrace();
                     // A failed detection leaves nothing to merge, and state 19 shows basePixmap.
                     BackgroundCutScreen.this.chromaReady = false;
                     BackgroundCutScreen.this.workerDone = true;
                  }

               }
            }).start();
            return;
         case 19:
            if (!this.workerDone) {
               return;
            }

            // A successful detection is shown as a preview; state 14 commits it when done is
            // pressed.
            if (this.chromaReady) {
               this.displayTexture.draw(this.chromaPixmap, 0, 0);
            } else {
               this.displayTexture.draw(this.basePixmap, 0, 0);
            }
            break;
         case 1000:
            this.saveAndClose();
            break;
         case 2000:
            this.closeEditor();
            break;
         default:
            return;
      }

      this.state = 0;
   }

   /**
    * Fits the texture inside the screen area above any open panel, keeping aspect ratio. On
    * 1080x1920 with no panel, a 2000x1000 image is 1080x540 with 690 px above and below and
    * imageScaleX 1.85; a 1000x3000 image is 640x1920 with 220 px each side and imageScaleX 1.5625.
    */
   void drawCanvas(Texture texture, boolean showGrid, Color color) {
      int topOffset = 0;
      if (this.modePanel.isVisible()) {
         // Only the part of a panel above the screen's bottom edge counts, so the image refits
         // smoothly as a panel slides.
         topOffset = (int)(this.modePanel.getHeight() + this.modePanel.getY());
      } else if (this.brushPanel.isVisible()) {
         topOffset = (int)(this.brushPanel.getHeight() + this.brushPanel.getY());
      }

      int screenW = Gdx.graphics.getWidth();
      int screenH = Gdx.graphics.getHeight() - topOffset;
      int imgW = texture.getWidth();
      int imgH = texture.getHeight();
      int drawW;
      int drawH;
      if ((float)screenW / (float)screenH > (float)imgW / (float)imgH) {
         drawH = screenH;
         drawW = (int)((float)(imgW * screenH) / (float)imgH);
      } else {
         drawW = screenW;
         drawH = (int)((float)(imgH * screenW) / (float)imgW);
      }

      this.imageOffsetX = (float)(screenW - drawW) / 2.0F;
      this.imageOffsetY = (float)(screenH - drawH) / 2.0F;
      if (showGrid) {
         this.gridTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
         // The grid is tiled over the fitted image area so transparent mask parts show a
         // checkerboard.
         this.batch.draw(this.gridTexture, this.imageOffsetX, (float)topOffset + this.imageOffsetY, 0, 0, (int)((float)screenW - this.imageOffsetX * 2.0F), (int)((float)screenH - this.imageOffsetY * 2.0F));
      }

      this.batch.setColor(color);
      this.batch.draw(texture, this.imageOffsetX, (float)topOffset + this.imageOffsetY, (float)screenW - this.imageOffsetX * 2.0F, (float)screenH - this.imageOffsetY * 2.0F);
      this.batch.setColor(Color.WHITE);
      // Scale from screen pixels to mask pixels, taken along the axis that fills the screen
      if ((int)this.imageOffsetX == 0) {
         this.zoomFactor = 1.0F * this.camera.zoom;
         this.imageScaleX = (float)imgW / (float)screenW;
         this.imageScaleY = this.imageScaleX * this.camera.zoom;
      } else {
         this.zoomFactor = 1.0F * this.camera.zoom;
         this.imageScaleX = (float)imgH / (float)screenH;
         this.imageScaleY = this.imageScaleX * this.camera.zoom;
      }

   }

   /**
    * Spinner and text are centred in the area above any open panel. spinnerRotation drops by 120
    * degrees per second.
    */
   void drawStatusText(float delta, String text) {
      int offsetY = 0;
      if (this.modePanel.isVisible()) {
         offsetY = (int)(this.modePanel.getHeight() + this.modePanel.getY());
      } else if (this.brushPanel.isVisible()) {
         offsetY = (int)(this.brushPanel.getHeight() + this.brushPanel.getY());
      }

      // The spinner is scaled to half the smaller of screen width and free height: 540 px for a
      // 1080 px wide screen, a factor of about 2.1 for a 256 px texture.
      float scaleX = (float)Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - offsetY) * 0.5F / (float)this.progressTexture.getWidth();
      float scaleY = scaleX;
      this.batch.draw(this.progressTexture, (float)(Gdx.graphics.getWidth() / 2 - this.progressTexture.getWidth() / 2), (float)((Gdx.graphics.getHeight() - offsetY) / 2 - this.progressTexture.getHeight() / 2 + offsetY), (float)(this.progressTexture.getWidth() / 2), (float)(this.progressTexture.getHeight() / 2), (float)this.progressTexture.getWidth(), (float)this.progressTexture.getHeight(), scaleX, scaleY, this.spinnerRotation, 0, 0, this.progressTexture.getWidth(), this.progressTexture.getHeight(), false, false);
      this.assets.font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      this.assets.font.draw(this.batch, text, (float)(Gdx.graphics.getWidth() / 2) - (float)Gdx.graphics.getWidth() * 0.4F, (float)(Gdx.graphics.getHeight() - offsetY) / 2.0F + (float)offsetY, (float)Gdx.graphics.getWidth() * 0.8F, Align.center, true);
      this.spinnerRotation -= 120.0F * delta;
   }

   /**
    * Commits pending dabs from maskPixmap into basePixmap and records their region for undo first.
    * With showing false the undo button is left as it is, as when a new stroke starts far from the
    * last or when saving.
    */
   void finishSelection(boolean showing) {
      if (this.dirtyRect != null) {
         this.undoHistory.addRegion(this.dirtyRect);
         this.dirtyRect = null;
         this.basePixmap.drawPixmap(this.maskPixmap, 0, 0);
         if (showing) {
            if (this.undoHistory.size() != 0) {
               this.undoButton.setVisible(true);
            } else {
               this.undoButton.setVisible(false);
            }
         }

      }
   }

   /**
    * Adds a self-removing label that drifts 8% of screen height up for direction 1, down for other
    * nonzero values, or stays, while fading out over 2.5 s. x is clamped into 5% to 95% of screen
    * width: a 400 px label centred at 1000 on a 1080 px screen starts at 626. Returns null when no
    * font is loaded.
    */
   Label showFloatingLabel(String text, float centerX, float centerY, int direction) {
      if (this.assets.font == null) {
         return null;
      } else {
         final Label floatingLabel = new Label(text, new Label.LabelStyle(this.assets.font, new Color(-1)));
         floatingLabel.setAlignment(Align.left);
         floatingLabel.layout();
         GlyphLayout glyphLayout = floatingLabel.getGlyphLayout();
         float x = centerX - glyphLayout.width / 2.0F;
         if (glyphLayout.width + x > (float)Gdx.graphics.getWidth() * 0.95F) {
            x = (float)Gdx.graphics.getWidth() * 0.95F - glyphLayout.width;
         }

         if (x < (float)Gdx.graphics.getWidth() * 0.05F) {
            x = 0.05F * (float)Gdx.graphics.getWidth();
         }

         floatingLabel.setPosition(x, centerY);
         floatingLabel.setTouchable(Touchable.disabled);
         float endY = centerY;
         if (direction != 0) {
            if (direction == 1) {
               endY += (float)Gdx.graphics.getHeight() * 0.08F;
            } else {
               endY -= (float)Gdx.graphics.getHeight() * 0.08F;
            }
         }

         floatingLabel.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(x, endY, 2.5F), Actions.color(new Color(0), 2.5F, Interpolation.fade)), Actions.run(new Runnable() {
            @Override
            public void run() {
               floatingLabel.remove();
            }
         })));
         this.stage.addActor(floatingLabel);
         return floatingLabel;
      }
   }

   /**
    * Acts only from idle and when the effect really changes. The matching toolbar item is
    * highlighted and the others cleared; index 1 opens the scale panel, index 2 the mode panel,
    * and any other index shows its label and, for brush tools, the centre cursor.
    */
   void selectEffect(String effectName) {
      if (!this.currentEffect.equalsIgnoreCase(effectName) && this.state == 0) {
         for(int i = 0; i < this.effectViews.size; ++i) {
            if (effectName.equals(this.effectViews.get(i).getName())) {
               this.effectViews.get(i).setOverlayEnabled(true);
               this.currentEffect = effectName;
               this.effectIndex = i;
               if (i == 1) {
                  this.state = 4;
               } else if (i == 2) {
                  this.state = 11;
               } else {
                  this.showFloatingLabel(this.effectViews.get(i).getLabel(), this.stage.getWidth() / 2.0F, this.effectScrollPane.getHeight(), 1);
                  if (this.brushEffectFlags[this.effectIndex]) {
                     this.showBrushCursor = true;
                     this.cursorTimer = 0.25F;
                  }
               }

               Gdx.app.log("MaskEditScreen", "Effect Name: " + effectName);
            } else {
               this.effectViews.get(i).setOverlayEnabled(false);
            }
         }

      }
   }

   /**
    * Adds one toolbar item per icon name in iconNames order, so item positions equal effect
    * indices; clicks route the item's name to selectEffect, and the pan and zoom item starts
    * highlighted.
    */
   public void buildEffectButtons(int gridHeight) {
      Texture selectedIcon = this.assetManager.get("ui/selected_icon.png", Texture.class);

      for(int j = 0; j < 2; ++j) {
         for(int i = 0; i < this.iconNames.length; ++i) {
            if (j == 1) {
               TransperentMainView gridItem = new TransperentMainView(this.assetManager.get("ui/" + this.iconNames[i] + ".png", Texture.class), this.assetManager.get("ui/bgdarkgray.png", Texture.class), null, selectedIcon, gridHeight, this.effectLabels[i]);
               gridItem.setScaling(Scaling.fit);
               gridItem.setName(this.iconNames[i]);
               gridItem.setOrigin(gridItem.getWidth() / 2.0F, gridItem.getHeight() / 2.0F);
               gridItem.addListener(new ClickListener() {
                  @Override
                  public void clicked(InputEvent event, float x, float y) {
                     TransperentMainView clickedItem = (TransperentMainView)event.getTarget();
                     BackgroundCutScreen.this.selectEffect(clickedItem.getName());
                  }
               });
               this.effectTable.add(gridItem).size((float)gridHeight);
               this.effectViews.add(gridItem);
               if (j == 1 && i == 0) {
                  gridItem.setOverlayEnabled(true);
               }
            }
         }
      }

   }

   /**
    * Returns a new RGBA8888 pixmap from blendPixmaps, with the mask applied directly and
    * masked-out pixels keeping their colour bits; the caller owns and must dispose it.
    */
   public Pixmap mergeMasks(Pixmap sourcePixmap, Pixmap maskPixmap, boolean invertMask, float blendFactor) {
      AISpriteBatchShader.getInstance().clearNames();
      Pixmap merged = this.blendPixmaps(sourcePixmap, maskPixmap, false, false);
      this.maskDirty = true;
      return merged;
   }

   // Writes the mask's low byte into the alpha of each source pixel
   Pixmap blendPixmaps(Pixmap sourcePixmap, Pixmap maskPixmap, boolean invertMask, boolean transparentOnMask) {
      // Both pixmaps must be at least width times height four-byte pixels. Mask value 0 clears the
      // source's low byte, 255 keeps the pixel, and a value in between replaces the low byte:
      // source 0x11223344 with mask 0x80 gives 0x11223380. transparentOnMask zeroes fully
      // masked-out pixels instead.
      int width = sourcePixmap.getWidth();
      int height = sourcePixmap.getHeight();
      int elmCount = width * height;
      int[] outpixels = new int[elmCount];
      // duplicate gives each loop its own read position, so the pixmaps' buffer positions are not
      // moved.
      IntBuffer source = sourcePixmap.getPixels().asIntBuffer().duplicate();
      IntBuffer mask = maskPixmap.getPixels().asIntBuffer().duplicate();
      if (invertMask) {
         // The inverted mapping swaps the roles: 0 keeps the pixel, 255 clears it, and value v in
         // between writes 255 minus v.
         for(int i = 0; i < elmCount; ++i) {
            int maskValue = mask.get() & 255;
            if (maskValue == 0) {
               outpixels[i] = source.get();
            } else if (maskValue != 255) {
               outpixels[i] = 255 - maskValue | source.get() & -256;
            } else if (transparentOnMask) {
               outpixels[i] = 0;
               source.get();
            } else {
               outpixels[i] = source.get() & -256;
            }
         }
      } else {
         for(int i = 0; i < elmCount; ++i) {
            int maskValue = mask.get() & 255;
            if (maskValue == 0) {
               if (transparentOnMask) {
                  outpixels[i] = 0;
                  source.get();
               } else {
                  outpixels[i] = source.get() & -256;
               }
            } else if (maskValue == 255) {
               outpixels[i] = source.get();
            } else {
               outpixels[i] = maskValue | source.get() & -256;
            }
         }
      }

      // The result is always RGBA8888, so the output ints must be in that pixmap's layout.
      Pixmap result = new Pixmap(width, height, Pixmap.Format.RGBA8888);
      result.getPixels().asIntBuffer().put(outpixels);
      return result;
   }

   /**
    * Mode 0 returns callback.detectObjects for detectMode. Otherwise a temporary texture feeds a
    * ThreshholdPixel, and its pixmap is returned after the texture is disposed and the processor
    * released.
    */
   public Pixmap applyMask(Pixmap source) {
      if (this.mode == 0) {
         return this.callback.detectObjects(source, this.detectMode);
      } else {
         Texture tempTexture = new Texture(source);
         this.thresholdProcessor = new ThreshholdPixel(tempTexture, this.colorIndex, this.thresholdTolerance);
         this.thresholdProcessor.process(this.colorIndex, this.thresholdTolerance, this.colorKey, false);
         tempTexture.dispose();
         Pixmap processed = this.thresholdProcessor.getPixmap();
         this.thresholdProcessor.release();
         return processed;
      }
   }

   Pixmap getSourcePixmap() {
      return this.callback.getSourceImage();
   }

   /**
    * Draws textBuffer over a dark band three text heights tall at the top of the screen, moving
    * left each frame, and stops once its right end has passed the left edge.
    */
   void drawScrollingText(float delta) {
      if (this.scrolling && this.getAppAssets().font != null) {
         if (this.batch == null) {
            this.batch = new SpriteBatch();
         }

         if (this.uiCamera == null) {
            this.uiCamera = new OrthographicCamera();
            this.uiCamera.setToOrtho(false, (float)Gdx.graphics.getWidth(), (float)Gdx.graphics.getHeight());
         }

         this.textScrollX -= this.textScrollSpeed * delta;
         GlyphLayout layout = new GlyphLayout(this.getAppAssets().font, this.textBuffer);
         this.shapeRenderer.setProjectionMatrix(this.uiCamera.combined);
         // Blending is on only around the band so its 0.8 alpha darkens what lies beneath.
         Gdx.gl.glEnable(GL20.GL_BLEND);
         this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
         this.shapeRenderer.setColor(0.0F, 0.0F, 0.0F, 0.8F);
         this.shapeRenderer.rect(0.0F, (float)Gdx.graphics.getHeight() - layout.height * 3.0F, (float)Gdx.graphics.getWidth(), layout.height * 3.0F);
         this.shapeRenderer.end();
         Gdx.gl.glDisable(GL20.GL_BLEND);
         this.uiCamera.update();
         this.batch.setProjectionMatrix(this.uiCamera.combined);
         this.batch.begin();
         this.getAppAssets().font.setColor(new Color(-1));
         this.getAppAssets().font.draw(this.batch, this.textBuffer, this.textScrollX, (float)Gdx.graphics.getHeight() - layout.height);
         if (-this.textScrollX > layout.width) {
            Gdx.app.log("MaskEditScreen", "End scroll");
            this.scrolling = false;
         }

         this.batch.end();
      }
   }

   @Override
   public void resize(int width, int height) {
      // Keeps the stage viewport matched to the new size and replaces the ShapeRenderer.
      this.stage.getViewport().update(width, height);
      this.shapeRenderer.dispose();
      this.shapeRenderer = new ShapeRenderer();
   }

   @Override
   public boolean keyUp(int keycode) {
      if (keycode != Input.Keys.ESCAPE && keycode != Input.Keys.BACK) {
         return false;
      } else {
         Gdx.app.log("MaskEditScreen", "Back button pressed");
         if (this.panelOpen) {
            if (this.state != 0) {
               return true;
            }

            this.state = 6;
         } else if (!this.panelVisible) {
            // A second back before render has acted clears the request instead of closing twice.
            if (this.backPressed) {
               this.backPressed = false;
               return true;
            }

            this.backPressed = true;
            return true;
         } else {
            if (this.state != 0) {
               return true;
            }

            this.state = 13;
         }

         return true;
      }
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   @Override
   public void hide() {
   }

   /**
    * Frees the stage, skin, batch, shape renderer, textures, originalPixmap (the same object as
    * basePixmap) and maskPixmap, then notifies the callback. Nothing here may be used afterwards.
    */
   public void dispose() {
      Gdx.app.debug("MaskEditScreen", "EditScreen: dispose");
      this.stage.clear();
      this.stage.dispose();
      this.skin.dispose();
      this.batch.dispose();
      this.shapeRenderer.dispose();
      if (this.displayTexture != null) {
         this.displayTexture.dispose();
         this.displayTexture = null;
      }

      if (this.originalPixmap != null) {
         this.originalPixmap.dispose();
         this.originalPixmap = null;
      }

      if (this.maskPixmap != null) {
         this.maskPixmap.dispose();
         this.maskPixmap = null;
      }

      if (this.sourceTexture != null) {
         this.sourceTexture.dispose();
         this.sourceTexture = null;
      }

      this.callback.closeModel();
      this.callback.disposeImages();
      this.callback.onClear();
      // The GL thread keeps drawing until the activity pauses; it must not render this screen again.
      this.assets.setScreen(null);
   }

   public AppAssetsLoad getAppAssets() {
      return this.assets;
   }

   /**
    * Frees undo pixmaps and any save image, tells the callback the editor is finishing, then
    * disposes everything; nothing on this screen may be used afterwards.
    */
   public void closeEditor() {
      if (this.undoHistory != null) {
         this.undoHistory.disposePixmaps();
      }

      if (this.savePixmap != null) {
         this.savePixmap.dispose();
      }

      this.stage.clear();
      this.callback.finishEditor();
      this.dispose();
   }

   /**
    * Hands the merged image and maskDirty to the callback, then disposes the image at once, so the
    * callback must finish with it or copy it inside setResult. Requires state 1 to have built
    * savePixmap.
    */
   public void saveAndClose() {
      if (this.undoHistory != null) {
         this.undoHistory.disposePixmaps();
      }

      this.callback.setResult(this.savePixmap, this.maskDirty);
      this.savePixmap.dispose();
      this.stage.clear();
      this.dispose();
   }

   /**
    * Claims each touch-down so the background image keeps receiving the rest of the touch.
    */
   class ClickListnerInput extends ClickListener {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
         return true;
      }
   }

   /**
    * Canvas gestures: brush effects paint on touch down and pan, the other three effects pan,
    * pinch-zoom and fling the camera.
    */
   class ActorListnerPan extends ActorGestureListener {
      @Override
      public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
         // Brush tools only. Touch coordinates are flipped to y-down because unproject expects
         // screen coordinates; the undo button hides while painting.
         if (BackgroundCutScreen.this.brushEffectFlags[BackgroundCutScreen.this.effectIndex]) {
            BackgroundCutScreen.this.undoButton.setVisible(false);
            Vector3 worldSpot = new Vector3(x, (float)Gdx.graphics.getHeight() - y, 0.0F);
            BackgroundCutScreen.this.camera.unproject(worldSpot);
            // Inside the commit window a touch near the dot keeps painting with the finger offset;
            // a touch farther away commits the old stroke and starts a new one under the finger.
            if (BackgroundCutScreen.this.touchUpTime != -1L) {
               Vector2 delta = new Vector2(worldSpot.x, worldSpot.y);
               delta.sub(BackgroundCutScreen.this.touchPos);
               if (delta.len() < BackgroundCutScreen.this.brushRadius / 2.0F) {
                  BackgroundCutScreen.this.panOffset.x = delta.x;
                  BackgroundCutScreen.this.panOffset.y = delta.y;
               } else {
                  BackgroundCutScreen.this.panOffset.setZero();
                  BackgroundCutScreen.this.finishSelection(false);
               }
            }

            BackgroundCutScreen.this.touchPos.x = worldSpot.x - BackgroundCutScreen.this.panOffset.x;
            BackgroundCutScreen.this.touchPos.y = worldSpot.y - BackgroundCutScreen.this.panOffset.y;
            BackgroundCutScreen.this.brushing = true;
            this.paintStroke(x, y, BackgroundCutScreen.this.brushColors[BackgroundCutScreen.this.effectIndex], BackgroundCutScreen.this.brushSizes[BackgroundCutScreen.this.effectIndex]);
            // -1 marks the touch as down, so render will not commit mid-stroke.
            BackgroundCutScreen.this.touchUpTime = -1L;
         }

      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
         // Starts the 1 s commit countdown that render checks.
         if (BackgroundCutScreen.this.brushEffectFlags[BackgroundCutScreen.this.effectIndex]) {
            BackgroundCutScreen.this.touchUpTime = TimeUtils.millis();
         }

      }

      @Override
      public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
         // Brush tools paint along the drag; a pending offset check mirrors touchDown but never
         // commits here.
         if (BackgroundCutScreen.this.effectIndex != 0 && BackgroundCutScreen.this.effectIndex != 1 && BackgroundCutScreen.this.effectIndex != 2) {
            if (BackgroundCutScreen.this.brushEffectFlags[BackgroundCutScreen.this.effectIndex]) {
               Vector3 worldSpot = new Vector3(x, (float)Gdx.graphics.getHeight() - y, 0.0F);
               BackgroundCutScreen.this.camera.unproject(worldSpot);
               if (BackgroundCutScreen.this.touchUpTime != -1L) {
                  Vector2 delta = new Vector2(worldSpot.x, worldSpot.y);
                  delta.sub(BackgroundCutScreen.this.touchPos);
                  if (delta.len() < BackgroundCutScreen.this.brushRadius / 2.0F) {
                     BackgroundCutScreen.this.panOffset.x = delta.x;
                     BackgroundCutScreen.this.panOffset.y = delta.y;
                  } else {
                     BackgroundCutScreen.this.panOffset.setZero();
                  }
               }

               BackgroundCutScreen.this.touchPos.x = worldSpot.x - BackgroundCutScreen.this.panOffset.x;
               BackgroundCutScreen.this.touchPos.y = worldSpot.y - BackgroundCutScreen.this.panOffset.y;
               BackgroundCutScreen.this.brushing = true;
               this.paintStroke(x, y, BackgroundCutScreen.this.brushColors[BackgroundCutScreen.this.effectIndex], BackgroundCutScreen.this.brushSizes[BackgroundCutScreen.this.effectIndex]);
            }
         } else if (TimeUtils.millis() - BackgroundCutScreen.this.lastPinchTime > 100L) {
            BackgroundCutScreen.this.lastPanTime = TimeUtils.millis();
            BackgroundCutScreen.this.camera.update();
            Vector3 cameraPos = BackgroundCutScreen.this.camera.position;
            Vector3 zeroPos = new Vector3(0.0F, 0.0F, 0.0F);
            BackgroundCutScreen.this.camera.unproject(zeroPos);
            Vector3 deltaVec = new Vector3(deltaX, -deltaY, 0.0F);
            BackgroundCutScreen.this.camera.unproject(deltaVec);
            deltaVec.scl(-1.0F);
            zeroPos.add(deltaVec);
            cameraPos.add(zeroPos);
         }

      }

      @Override
      public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
         // Only the non-brush effects zoom. Pointer y values are flipped to y-down for zoomTo's
         // unproject.
         if (BackgroundCutScreen.this.effectIndex == 0 || BackgroundCutScreen.this.effectIndex == 1 || BackgroundCutScreen.this.effectIndex == 2) {
            BackgroundCutScreen.this.lastPinchTime = TimeUtils.millis();
            initialPointer1.y = BackgroundCutScreen.this.stage.getHeight() - initialPointer1.y;
            initialPointer2.y = BackgroundCutScreen.this.stage.getHeight() - initialPointer2.y;
            pointer1.y = BackgroundCutScreen.this.stage.getHeight() - pointer1.y;
            pointer2.y = BackgroundCutScreen.this.stage.getHeight() - pointer2.y;
            // New initial pointers mean a new pinch, so the zoom at its start is captured once per
            // gesture.
            if (!initialPointer1.equals(BackgroundCutScreen.this.firstTouch) || !initialPointer2.equals(BackgroundCutScreen.this.secondTouch)) {
               BackgroundCutScreen.this.firstTouch = initialPointer1.cpy();
               BackgroundCutScreen.this.secondTouch = initialPointer2.cpy();
               BackgroundCutScreen.this.pinchStartZoom = BackgroundCutScreen.this.camera.zoom;
            }

            // Zoom scales by the ratio of finger distances: from zoom 1, fingers spread from 200
            // to 400 px give 0.5, a 2x magnification.
            float scale = BackgroundCutScreen.this.pinchStartZoom * initialPointer1.dst(initialPointer2) / pointer1.dst(pointer2);
            this.zoomTo(new Vector3((pointer1.x + pointer2.x) / 2.0F, (pointer1.y + pointer2.y) / 2.0F, 0.0F), scale);
         }

      }

      @Override
      public void fling(InputEvent event, float velocityX, float velocityY, int button) {
         // Fling speed is scaled by zoom so it matches the pan rate on screen; render adds and
         // decays it each frame.
         if ((BackgroundCutScreen.this.effectIndex == 0 || BackgroundCutScreen.this.effectIndex == 1 || BackgroundCutScreen.this.effectIndex == 2) && TimeUtils.millis() - BackgroundCutScreen.this.lastPinchTime > 100L) {
            BackgroundCutScreen.this.flingX = -velocityX * 0.01F * BackgroundCutScreen.this.camera.zoom;
            BackgroundCutScreen.this.flingY = -velocityY * 0.01F * BackgroundCutScreen.this.camera.zoom;
         }

      }

      // Zooms while keeping the world point under pos fixed on screen
      private void zoomTo(Vector3 pos, float targetZoom) {
         // The world point under pos is measured before and after the zoom change and the camera
         // is shifted by the difference, pinning that point on screen.
         BackgroundCutScreen.this.camera.update();
         Vector3 posBefore = pos.cpy();
         BackgroundCutScreen.this.camera.unproject(posBefore);
         // Zoom is clamped to between 0.004 and 1.5; render eases anything above 1 back down.
         BackgroundCutScreen.this.camera.zoom = Math.min(1.5F, Math.max(targetZoom, 0.004F));
         BackgroundCutScreen.this.camera.update();
         Vector3 posAfter = pos.cpy();
         BackgroundCutScreen.this.camera.unproject(posAfter);
         posAfter.scl(-1.0F);
         Vector3 shift = posBefore.cpy();
         shift.add(posAfter);
         BackgroundCutScreen.this.camera.position.add(shift);
      }

      // Paints a brush dab into the mask and grows the dirty rectangle for undo
      private void paintStroke(float screenX, float screenY, Color color, int brushSize) {
         // Maps the touch into mask pixels, paints one dab, grows dirtyRect and asks render to
         // upload the mask.
         Vector3 cameraSpot = new Vector3(screenX, (float)Gdx.graphics.getHeight() - screenY, 0.0F);
         BackgroundCutScreen.this.camera.update();
         BackgroundCutScreen.this.camera.unproject(cameraSpot);
         BackgroundCutScreen.this.maskPixmap.setColor(color);
         // Example: pencil tiny is 20, so at imageScaleX 1.85 and zoom 1 the radius is 37 mask
         // pixels, and 18 at zoom 0.5; brushMinSizes keeps it from falling below the tool's floor.
         int radius = (int)((float)brushSize * BackgroundCutScreen.this.imageScaleY);
         if (radius < BackgroundCutScreen.this.brushMinSizes[BackgroundCutScreen.this.effectIndex]) {
            radius = BackgroundCutScreen.this.brushMinSizes[BackgroundCutScreen.this.effectIndex];
         }

         // Pixmap rows run top-down, so y is flipped against screen height. With a 2000x1000 image
         // on 1080x1920 and no offset, world point 540, 960 maps to mask 1000, 500, the image
         // centre.
         int maskX = (int)((cameraSpot.x - BackgroundCutScreen.this.panOffset.x - BackgroundCutScreen.this.imageOffsetX) * BackgroundCutScreen.this.imageScaleX);
         int maskY = (int)(((float)Gdx.graphics.getHeight() - cameraSpot.y + BackgroundCutScreen.this.panOffset.y - BackgroundCutScreen.this.imageOffsetY) * BackgroundCutScreen.this.imageScaleX);
         // A zero radius paints one pixel and counts as radius 1 for the dirty box.
         if (radius > 0) {
            BackgroundCutScreen.this.maskPixmap.fillCircle(maskX, maskY, radius);
         } else {
            BackgroundCutScreen.this.maskPixmap.drawPixel(maskX, maskY);
            radius = 1;
         }

         // The first dab of a stroke starts the box, clipped to the mask; a dab fully outside
         // leaves it null. A dab at 1000, 500 with radius 37 gives x 963, y 463, size 75.
         if (BackgroundCutScreen.this.dirtyRect == null) {
            BackgroundCutScreen.this.dirtyRect = new Rectangle((float)(maskX - radius), (float)(maskY - radius), (float)(radius * 2 + 1), (float)(radius * 2 + 1));
            Rectangle intersection = new Rectangle();
            if (Intersector.intersectRectangles(new Rectangle(0.0F, 0.0F, (float)BackgroundCutScreen.this.maskPixmap.getWidth(), (float)BackgroundCutScreen.this.maskPixmap.getHeight()), BackgroundCutScreen.this.dirtyRect, intersection)) {
               BackgroundCutScreen.this.dirtyRect.set(intersection);
            } else {
               BackgroundCutScreen.this.dirtyRect = null;
            }
         } else {
            // Later dabs widen the box only where their clipped square sticks out: a next dab at
            // 1100, 500 reaches x 1138, so width grows from 75 to 175.
            Rectangle brushRect = new Rectangle((float)(maskX - radius), (float)(maskY - radius), (float)(radius * 2 + 1), (float)(radius * 2 + 1));
            Rectangle clipped = new Rectangle();
            if (Intersector.intersectRectangles(new Rectangle(0.0F, 0.0F, (float)BackgroundCutScreen.this.maskPixmap.getWidth(), (float)BackgroundCutScreen.this.maskPixmap.getHeight()), brushRect, clipped)) {
               Rectangle dirty = BackgroundCutScreen.this.dirtyRect;
               int clippedRight = (int)clipped.x + (int)clipped.width;
               float clippedLeft = (float)((int)clipped.x);
               if (clippedLeft < dirty.x) {
                  dirty.width += dirty.x - clippedLeft;
                  dirty.x = clippedLeft;
               }

               if ((float)clippedRight > dirty.x + dirty.width) {
                  dirty.width = dirty.width + ((float)clippedRight - (dirty.x + dirty.width));
               }

               int clippedBottom = (int)clipped.y + (int)clipped.height;
               float clippedTop = (float)((int)clipped.y);
               if (clippedTop < dirty.y) {
                  dirty.height += dirty.y - clippedTop;
                  dirty.y = clippedTop;
               }

               if ((float)clippedBottom > dirty.y + dirty.height) {
                  dirty.height = dirty.height + ((float)clippedBottom - (dirty.y + dirty.height));
               }
            }
         }

         Gdx.app.log("MaskEditScreen", "Drawing Bounds: " + BackgroundCutScreen.this.dirtyRect);
         Gdx.app.log("MaskEditScreen", "unproject  y: " + cameraSpot.y);
         Gdx.app.log("MaskEditScreen", "y offset: " + BackgroundCutScreen.this.imageOffsetY);
         Gdx.app.log("MaskEditScreen", "final Y: " + (int)((cameraSpot.y - BackgroundCutScreen.this.imageOffsetY) * BackgroundCutScreen.this.imageScaleX));
         // State 2 uploads maskPixmap on the next frame; the stroke stays in maskPixmap until
         // finishSelection commits it.
         BackgroundCutScreen.this.state = 2;
      }
   }
}
