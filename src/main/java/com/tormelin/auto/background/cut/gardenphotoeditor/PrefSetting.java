/*
 * Lazily created singleton over the libGDX preference store named AIGreenScreenLocalStats, which
 * it only reads: developer mode defaults to false and model sensitivity to 1 when unset. Creation
 * is synchronized, and Gdx.app must exist before the first getInstance call.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class PrefSetting {

	static PrefSetting instance;
	Preferences preferences;
	static String developerModeKey = "developermode";
	static String modelSensitivityKey = "modelsensitivity";
	private PrefSetting() {
		preferences = Gdx.app.getPreferences("AIGreenScreenLocalStats");
	}

	public static PrefSetting getInstance() {
		synchronized (PrefSetting.class) {
			if (instance == null) {
				instance = new PrefSetting();
			}
			return instance;
		}
	}


	public boolean isDeveloperMode() {
		return preferences.getBoolean(developerModeKey, false);
	}

	public int getModelSensitivity(){
		return preferences.getInteger(modelSensitivityKey, 1);
	}
	
}
