/*
 * Eagerly created singleton holding a list of names; callers reach it through getInstance and
 * empty it with clearNames.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.utils.Array;

public class AISpriteBatchShader {
	private AISpriteBatchShader() {
		names = new Array();
	}

	private static AISpriteBatchShader instance = new AISpriteBatchShader();

	public static AISpriteBatchShader getInstance() {
		return instance;
	}

	Array<String> names;

	void clearNames() {
		names.clear();
	}

}
