/*
 * Entry game object: create() shows the tutorial unless developer mode is on, queues and
 * synchronously loads the UI textures, builds a font sized to the screen, then opens the
 * background-cut screen and shows ads. The listener is the bridge to platform code and is used
 * again in dispose, so it must not be null. The asset manager exists only after create() has run.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class AppAssetsLoad extends Game {

	/**
	 * Stays null with the first constructor; every ad call checks it first.
	 */
	private AdsController adsController = null;

	CallBackListner listener;

	public AppAssetsLoad(CallBackListner listener, int option) {
		this.listener = listener;
	}

	public AppAssetsLoad(CallBackListner listener, AdsController adsController, int option) {
		this.listener = listener;
		this.adsController=adsController;
	}

	public BitmapFont font;
	public Stage stage;

	AssetManager assetManager;

	@Override
	public void create() {
		// The second call wins, so logging ends at LOG_NONE and the log and debug calls in this
		// class print nothing.
		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		Gdx.app.setLogLevel(Application.LOG_NONE);

		// PrefSetting reads the developermode preference, false by default, so the tutorial shows
		// unless it was set true.
		if (!PrefSetting.getInstance().isDeveloperMode())
			listener.showTutorial();

		assetManager = new AssetManager();
		// Must run before the screen is built: loadTextures ends in finishLoading, so every
		// texture is ready when the screen is constructed.
		loadTextures();
		// The font size is the shorter screen side in pixels integer-divided by 18; 1080 by 1920
		// gives 60.
		generateFont(Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / 18);
		
		this.setScreen(new BackgroundCutScreen(this));
		if(adsController!=null) {
			adsController.showAds();
		}
		

	}

	@Override
	public void render() {
		super.render();
	}

	/**
	 * Sizes below 8 are raised to 8, so a 100-pixel-wide screen still gets an 8-pixel font. Any
	 * earlier font is disposed before it is replaced. The generator is disposed right after use,
	 * and the generated font keeps its own glyph textures.
	 */
	void generateFont(int size) {

		if (size < 8)
			size = 8;

		if (font != null) {
			font.dispose();
			font = null;
		}

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(
				"maindata/opensanscondbold.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = size;

		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		font = generator.generateFont(parameter);
		generator.dispose();
		Gdx.app.log("MainApp", "Generated font with size: " + parameter.size);
	}

	/**
	 * Ads and the stage/asset manager are released first, and only if they were created. The
	 * listener must be non-null here; it deletes temporary videos, stops audio, then releases
	 * resources, in that order.
	 */
	@Override
	public void dispose() {
		Gdx.app.debug("MainApp", "main app dispose");
		if(adsController!=null)
		{
			adsController.destroyAds();
		}
		// stage is a public field not set in this class, so it may still be null here.
		if (stage != null)
			stage.dispose();

		if (assetManager != null)
			assetManager.dispose();

		listener.deleteTempVideos();
		listener.stopAudio();
		listener.releaseResources();
	}

	/**
	 * Each texture is queued under its path, which is also the key for assetManager.get(path,
	 * Texture.class). A path missing from the internal assets makes finishLoading throw.
	 */
	private void loadTextures() {

		TextureLoader.TextureParameter mipmap = new TextureLoader.TextureParameter();
		mipmap.minFilter = Texture.TextureFilter.Linear;
		mipmap.magFilter = Texture.TextureFilter.Linear;

		assetManager.load("ui/bg_transperent.png", Texture.class, mipmap);
		assetManager.load("ui/bg_white.png", Texture.class, mipmap);
		assetManager.load("ui/icon_save_image.png", Texture.class, mipmap);
		assetManager.load("ui/roundprogress.png", Texture.class, mipmap);
		
		assetManager.load("ui/selected_icon.png", Texture.class, mipmap);
		assetManager.load("ui/icon_back.png", Texture.class, mipmap);
		assetManager.load("ui/icon_undo.png", Texture.class, mipmap);
		assetManager.load("ui/icon_zoomimage.png", Texture.class, mipmap);
		assetManager.load("ui/icon_rescale.png", Texture.class, mipmap);
		assetManager.load("ui/icon_mask.png", Texture.class, mipmap);
		assetManager.load("ui/btn_done.png", Texture.class, mipmap);
		assetManager.load("ui/btn_cancel.png", Texture.class, mipmap);
		assetManager.load("ui/btn_ai_normal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_ai_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_nomal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_threshhold_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_threshold_normal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_green_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_green_normal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_red_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_red_normal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_blue_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_blue_normal.png", Texture.class, mipmap);
		assetManager.load("ui/btn_alpha_selected.png", Texture.class, mipmap);
		assetManager.load("ui/btn_alpha_normal.png", Texture.class, mipmap);
		assetManager.load("ui/seekbar_line.png", Texture.class, mipmap);
		assetManager.load("ui/icon_brushtyny.png", Texture.class, mipmap);
		assetManager.load("ui/icon_brushsmall.png", Texture.class, mipmap);
		assetManager.load("ui/icon_brushmedium.png", Texture.class, mipmap);
		assetManager.load("ui/icon_brushlarge.png", Texture.class, mipmap);
		assetManager.load("ui/iconerasertiny.png", Texture.class, mipmap);
		assetManager.load("ui/iconerasersmall.png", Texture.class, mipmap);
		assetManager.load("ui/iconerasermedium.png", Texture.class, mipmap);
		assetManager.load("ui/iconeraserlarge.png", Texture.class, mipmap);
		assetManager.load("ui/touchcontrol.png", Texture.class, mipmap);
		assetManager.load("ui/touchdot.png", Texture.class, mipmap);
		assetManager.load("ui/bgdarkgray.png", Texture.class, mipmap);
		assetManager.load("ui/seekbar_thumb.png", Texture.class, mipmap);
		
		
		//background in repeat mode
		TextureLoader.TextureParameter repeatParameter = new TextureLoader.TextureParameter();
		
		// Only wrapU is set, so the grid tiles horizontally while wrapV keeps the default clamp.
		repeatParameter.wrapU = Texture.TextureWrap.Repeat;
		repeatParameter.minFilter = Texture.TextureFilter.Linear;
		repeatParameter.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("ui/bggridtransparency.png", Texture.class, repeatParameter);
		
		// A fresh parameter, so the textures queued above keep linear filtering and clamped edges.
		mipmap = new TextureLoader.TextureParameter();

		mipmap.wrapU = Texture.TextureWrap.Repeat;
		mipmap.wrapV = Texture.TextureWrap.Repeat;
		mipmap.magFilter = mipmap.minFilter = Texture.TextureFilter.Nearest;
		// Blocks until everything queued above, including the repeating grid, is loaded.
		assetManager.finishLoading();
	}

	public CallBackListner getListener() {
		return listener;
	}

	/**
	 * Null until create() has run.
	 */
	public AssetManager getAssetManager() {
		return assetManager;
	}

}
