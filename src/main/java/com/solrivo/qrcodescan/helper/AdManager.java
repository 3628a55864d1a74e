/*
 * Wraps the Google Mobile Ads SDK behind one lazily created shared instance, whose constructor
 * initializes the SDK with the app ad id. Callers load an interstitial into the held field and
 * show it later. Banners are loaded straight into the given view. showInterstitial depends on
 * loadInterstitial having run first.
 */
package com.solrivo.qrcodescan.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solrivo.qrcodescan.R;

public class AdManager {

    /**
     * Replaced on each loadInterstitial call, so only the most recently requested ad can be shown.
     */
    private InterstitialAd interstitialAd;

    private AdManager (Context context) {

        MobileAds.initialize (context, context.getResources ().getString (R.string.app_ad_id));
    }

    private static AdManager instance;

    /**
     * Only the first call's context initializes the SDK, and later contexts are ignored; the null
     * check is not synchronized.
     */
    public static AdManager getInstance (Context context) {

        if (instance == null) {

            instance = new AdManager (context);
        }
        return instance;
    }

    /**
     * Only starts an asynchronous load, so the ad cannot be shown until isLoaded reports true.
     */
    public void loadInterstitial (final Activity source) {

        interstitialAd = new InterstitialAd (source);
        interstitialAd.setAdUnitId (source.getResources ().getString (R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder ().build ();
        interstitialAd.loadAd (adRequest);
    }

    public void loadBanner (final AdView adView) {

        adView.loadAd (new AdRequest.Builder ().build ());
        adView.setAdListener(new AdListener () {
            @Override
            public void onAdLoaded () {
                super.onAdLoaded ();
            }

            @Override
            public void onAdFailedToLoad (int errorCode) {
                super.onAdFailedToLoad (errorCode);
            }
        });
    }

    public boolean showInterstitial () {

        boolean isShown = false;

        // Throws if called before loadInterstitial, since the field is still null; returns false
        // while the ad is still loading.
        if (interstitialAd.isLoaded ()) {

            interstitialAd.show ();
            isShown = true;
        }
        return isShown;
    }

    public InterstitialAd getInterstitialAd () {

        return interstitialAd;
    }
}
