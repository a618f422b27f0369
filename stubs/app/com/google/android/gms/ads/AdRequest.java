// Stand-in for the Google Mobile Ads SDK: serves no ad (a request carries nothing).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
