/*
 * Marker interface with no methods, implemented by BufferedDestImage.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

public interface BufferedDestImageListner {
}
