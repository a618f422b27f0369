package com.tormelin.auto.background.cut.gardenphotoeditor.start;

import android.app.Activity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;

public class Utils {

    // Folder under external storage that holds the saved images.
    public static final String appName = "GardenPhotoEditor";

    // The more-apps list; the stand-in server (stubs/host AppsServer) serves it here.
    public static String appsServerUrl = "http://127.0.0.1:8917/apps.json";

    public static final String admobInterstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";

    public static void loadFacebookBannerAd(Activity activity, NativeAdLayout layout) {
        AdView adView = new AdView(activity, "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        layout.addView(adView);
        adView.loadAd();
    }
}
