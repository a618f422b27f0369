/*
 * Grows non-background regions of an image into neighbouring background pixels, repeated a set
 * number of times. Pixels are copied once into an int array, each pass writes a second array, and
 * the two swap so the next pass reads the last result; only at the end is the final array written
 * into dest. The count map is a field reused by every call and cleared for each pixel.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.IntIntMap;

import java.nio.IntBuffer;

public class AIMaskDilate extends BufferedDestImage {
	private int background = 0;
	private int iterations = 1;

	IntIntMap neighborCounts = new IntIntMap();

	public AIMaskDilate(int i) {
		super();
		iterations = i;
	}

	public Pixmap dilate(Pixmap image,
			Pixmap dest) {
		int width = image.getWidth();
		int height = image.getHeight();

		if (dest == null) {
			dest = createBlankCopy(image);
		}
		int totalPixel = width * height;

		int[] pixels = new int[totalPixel];

		int[] pixelResult = new int[totalPixel];
		// Reading through a duplicated view leaves the pixmap's own buffer position untouched.
		final IntBuffer intBuffer = image.getPixels().asIntBuffer().duplicate();
		intBuffer.get(pixels);
		// With zero iterations the source pixels are copied into dest unchanged.
		for (int l = 0; l < iterations; l++) {

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int sindex = i * width + j;
					// Only background pixels change, and each takes the most frequent
					// non-background colour among its in-bounds 3x3 neighbours, so neighbours A, A
					// and B give A.
					if (pixels[sindex] == background) {
						neighborCounts.clear();
						// popular color
						for (int y = -1; y < 2; y++) {
							int iy = i + y;
							if (0 <= iy && iy < height) {
								for (int x = -1; x < 2; x++) {
									int ix = j + x;

									if (0 <= ix && ix < width) {
										int color = pixels[iy * width + ix];
										if (color != background) {
											neighborCounts.getAndIncrement(color, 0, 1);
										}
									}
								}
							}
						}

						// find max color to apply
						if (neighborCounts.size == 0) {
							pixelResult[sindex] = background;
						} else {
							// On a tie the entry met first in map order wins, since only a
							// strictly larger count replaces it.
							int max = 0;
							int c = 0;
							for (IntIntMap.Entry entry : neighborCounts.entries()) {
								if (entry.value > c) {
									max = entry.key;
									c = entry.value;
								}
							}
							pixelResult[sindex] = max;
						}
					} else {
						pixelResult[sindex] = pixels[sindex];
					}
				}
			}
			// replace
			int[] temp = pixels;
			pixels = pixelResult;
			pixelResult = temp;
		}
		// dest must hold at least width*height pixels, or this put overflows.
		dest.getPixels().asIntBuffer().put(pixels);
		return dest;

	}

	@Override
	public String toString() {
		return "Blur/Box Blur...";
	}
}
