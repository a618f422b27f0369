package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

import java.nio.IntBuffer;

/**
 * Colour key on the CPU. The source pixels are copied once from the texture's pixmap; each
 * process call builds a mask of the same size. A pixel is keyed out (0, transparent) when its key
 * strength is above 1 - tolerance: for colorIndex 0, 1, 2 (green, blue, red) the key channel
 * minus the larger other channel, for 3 (alpha) its transparency 1 - a. Every other pixel gets
 * the rgba colour with alpha 1. A preview mask stays owned by this object (the next process call
 * or release disposes it if still alive); any other mask belongs to the caller.
 */
public class ThreshholdPixel {
	int[] pixels;
	int width;
	int height;
	Pixmap pixmap;
	Pixmap previewPixmap;

	// colorIndex and tolerance are given again to each process call.
	public ThreshholdPixel(Texture source, int colorIndex, float tolerance) {
		TextureData data = source.getTextureData();
		if (!data.isPrepared())
			data.prepare();
		Pixmap sourcePixmap = data.consumePixmap();
		width = sourcePixmap.getWidth();
		height = sourcePixmap.getHeight();
		pixels = new int[width * height];
		if (sourcePixmap.getFormat() == Pixmap.Format.RGBA8888) {
			sourcePixmap.getPixels().asIntBuffer().duplicate().get(pixels);
		} else {
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					pixels[y * width + x] = sourcePixmap.getPixel(x, y);
		}
		if (data.disposePixmap())
			sourcePixmap.dispose();
	}

	public void process(int colorIndex, float tolerance, float[] rgba, boolean preview) {
		disposePreview();
		int color = Color.rgba8888(rgba[0], rgba[1], rgba[2], 1.0F);
		float limit = 1.0F - tolerance;
		pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		IntBuffer out = pixmap.getPixels().asIntBuffer();
		for (int i = 0; i < pixels.length; i++) {
			// RGBA8888 ints are 0xRRGGBBAA.
			int p = pixels[i];
			float r = (p >>> 24) / 255.0F;
			float g = ((p >>> 16) & 255) / 255.0F;
			float b = ((p >>> 8) & 255) / 255.0F;
			float key;
			if (colorIndex == 0)
				key = g - Math.max(r, b);
			else if (colorIndex == 1)
				key = b - Math.max(r, g);
			else if (colorIndex == 2)
				key = r - Math.max(g, b);
			else
				key = 1.0F - (p & 255) / 255.0F;
			out.put(i, key > limit ? 0 : color);
		}
		if (preview)
			previewPixmap = pixmap;
	}

	public Pixmap getPixmap() {
		return pixmap;
	}

	public void release() {
		disposePreview();
		pixmap = null;
		pixels = null;
	}

	private void disposePreview() {
		if (previewPixmap != null && !previewPixmap.isDisposed())
			previewPixmap.dispose();
		previewPixmap = null;
	}
}
