// Stand-in for the Google Mobile Ads SDK: serves no ad (the error every load reports).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
