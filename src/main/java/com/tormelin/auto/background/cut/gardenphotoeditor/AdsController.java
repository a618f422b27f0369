/*
 * AppAssetsLoad calls showAds after setting its first screen and destroyAds on dispose.
 */
package com.tormelin.auto.background.cut.gardenphotoeditor;

public interface AdsController {

    void showAds();
    void destroyAds();



}
