// Stand-in for the Facebook Audience Network SDK: serves no ad (the banner size constant only).
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
