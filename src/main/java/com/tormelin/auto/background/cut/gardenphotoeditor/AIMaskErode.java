/*
 * Shrinks non-background regions: in each pass a pixel turns to background when any in-bounds
 * pixel of its 3x3 block, itself included, is background, and otherwise keeps its value. Passes
 * alternate between two arrays, and the last one written is copied into dest.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.IntBuffer;

public class AIMaskErode extends BufferedDestImage {
	private int background = 0;
	private int iterations = 1;


	public AIMaskErode(int i) {
		super();
		iterations = i;
	}

	public Pixmap erode(Pixmap image,
			Pixmap dest) {
		int width = image.getWidth();
		int height = image.getHeight();

		if (dest == null) {
			dest = createBlankCopy(image);
		}
		int totalPixel = width * height;

		int[] pixels = new int[totalPixel];

		int[] pixelResult = new int[totalPixel];
		final IntBuffer intBuffer = image.getPixels().asIntBuffer().duplicate();
		intBuffer.get(pixels);
		for (int l = 0; l < iterations; l++) {

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					// Null means no background pixel was found; the labelled break stops the scan
					// at the first one.
					Integer hasRemoveColor=null;
					// popular color
					loop:for (int y = -1; y < 2; y++) {
							int iy = i + y;
							// Out-of-bounds neighbours are skipped, so the image edge alone never
							// erodes a pixel.
							if (0 <= iy && iy < height) {
								for (int x = -1; x < 2; x++) {
									int ix = j + x;

									if (0 <= ix && ix < width) {
										int color = pixels[iy * width + ix];
										if (color == background) {
											hasRemoveColor=color;
											break loop;
	
										}
									}
								}
							}
					}
					int sindex = i * width + j;
					if(hasRemoveColor!=null) {
						pixelResult[sindex] = background;
					}else {
						pixelResult[sindex] = pixels[sindex];
					}
				}
			}
			// replace
			int[] temp = pixels;
			pixels = pixelResult;
			pixelResult = temp;
		}
		dest.getPixels().asIntBuffer().put(pixels);
		return dest;

	}

	@Override
	public String toString() {
		return "Blur/Box Blur...";
	}
}
