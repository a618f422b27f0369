package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Filters use this when no destination is passed. The result is a blank RGBA8888 pixmap with the
 * source's getWidth() and getHeight().
 */
public abstract class BufferedDestImage implements BufferedDestImageListner, Cloneable {
	public Pixmap createBlankCopy(Pixmap source) {
		return new Pixmap(source.getWidth(), source.getHeight(),
				Pixmap.Format.RGBA8888);
	}
}
