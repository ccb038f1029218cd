/*
 * Wraps Audience Network interstitial and native loads for AdCore: each method creates an ad
 * object for the config's id, starts an asynchronous load, and turns the SDK listener events into
 * LoadFBAdListener calls, passing the ad object along so the caller can show it. Events with no
 * counterpart there, such as display, click, impression and media download, are only logged.
 */
package com.download.you.you.ad.loader;

import android.content.Context;
import android.util.Log;

import com.download.you.you.ad.entity.AdConfig;
import com.download.you.you.ad.listener.LoadFBAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class AdFBLoader {
    private static final String TAG = "AdFBLoader";

    public static void loadInterstitialAdOne(Context context, AdConfig adConfig, LoadFBAdListener fbAdListener) {
        // final lets the anonymous listener capture this instance and hand it back in onAdLoaded.
        final InterstitialAd interstitialAd = new InterstitialAd(context, adConfig.getId());
        // The listener goes in through the load config passed to loadAd, so it is attached before
        // the request starts.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e(TAG, "Interstitial ad Dismissed.");
                // Forwarded so AdCore can report onInterstitialAdDismiss to its caller.
                fbAdListener.onDismiss(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                // Forwarding the error is what lets AdCore move on to its next config.
                fbAdListener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Both the InterstitialAd, which the caller shows, and the generic Ad from the SDK
                // are passed on.
                fbAdListener.onInterstitialLoaded(interstitialAd,ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e(TAG, "Interstitial ad Clicked.");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        }).build());
    }


    /**
     * 原生 请求
     * @param context activity
     * @param adConfig 广告配置
     */
    public static void loadNativeAdOne(Context context, AdConfig adConfig, LoadFBAdListener fbAdListener) {
        // nativeAd is effectively final, so the listener below can hand this same object to
        // onNativeLoaded.
        NativeAd nativeAd = new NativeAd(context,adConfig.getId());
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG, "nativeAd onMediaDownloaded");
            }
            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
                Log.e(TAG, "nativeAd->" + error.getErrorMessage());
                fbAdListener.onError(ad,error);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Only success and error reach the LoadFBAdListener; the other events here are
                // just logged.
                fbAdListener.onNativeLoaded(nativeAd,ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e(TAG, "nativeAd onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e(TAG, "nativeAd  onLoggingImpression");
            }
        };
        // Starts the asynchronous load with the listener attached; the method returns before any
        // callback.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
    }
}
