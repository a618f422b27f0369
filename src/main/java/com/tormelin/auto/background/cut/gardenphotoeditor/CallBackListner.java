/*
 * Operations the game code hands to the platform side: image import and retrieval, object
 * detection into a Pixmap, model loading and closing, result delivery, mode changes and cleanup.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * AppAssetsLoad calls showTutorial on start, then deleteTempVideos, stopAudio and releaseResources
 * on dispose.
 */
public interface CallBackListner {

	String getInputImagePath();
	void closeModel();
	Pixmap detectObjects(Pixmap src, int detectMode);
	void disposeImages();
	boolean hasAlpha();
	void importImage(String path, int type);
	void stopAudio();
	void onClear();
	void deleteTempVideos();
	void setResult(Pixmap result, boolean maskDirty);
	void releaseResources();
	void showTutorial();
	Pixmap getSourceImage();
	void loadModel(int inputSize);
	void setMode(String mode);
	void finishEditor();

}
