package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * AppAssetsLoad calls showTutorial on start, then saveSettings, clearUndo and releaseResources on
 * dispose.
 */
public interface CallBackListner {

	String getInputImagePath();
	void onSave();
	Pixmap applyThreshold(Pixmap src, int color);
	void onReset();
	boolean hasChanges();
	void showMessage(String text, int value);
	void clearUndo();
	void onClear();
	void saveSettings();
	void setResult(Pixmap result, boolean autoOCR);
	void releaseResources();
	void showTutorial();
	Pixmap getResult();
	void setBrushSize(int size);
	void setMode(String mode);
	void refresh();

}
