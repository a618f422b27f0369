// Stand-in for the Facebook Audience Network SDK: serves no ad (an interstitial that never loads or shows).
package com.facebook.ads;

public class InterstitialAd {

    public void destroy() {
    }
}
