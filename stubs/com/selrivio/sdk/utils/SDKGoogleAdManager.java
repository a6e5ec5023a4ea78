// Stand-in for the maker's SDK class com.selrivio.sdk.utils.SDKGoogleAdManager: the banner of the SDK screens.
package com.selrivio.sdk.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selrivio.sdk.SelriVioSDK;

public final class SDKGoogleAdManager {
    /** Google's published test banner unit. */
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";

    private SDKGoogleAdManager() {
    }

    public static AdView initAdView(Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        return adView;
    }

    /** Loads a banner while the app allows ads (no remove-ads purchase); otherwise hides it. */
    public static void refreshAd(AdView adView, Activity activity) {
        if (SelriVioSDK.getInstance().getClientCallback().canShowAds()) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
