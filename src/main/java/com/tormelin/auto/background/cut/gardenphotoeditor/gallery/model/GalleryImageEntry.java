package com.tormelin.auto.background.cut.gardenphotoeditor.gallery.model;

/**
 * One image file offered by the gallery picker.
 */
public class GalleryImageEntry {

    public String path;

    public GalleryImageEntry(String path) {
        this.path = path;
    }
}
