/*
 * Callback contract through which AdCore reports a waterfall's outcome: one ready method per ad
 * kind and network, a dismiss signal for interstitials, and onNoResult when the config list runs
 * out.
 */
package com.download.you.you.ad.listener;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public interface LoadAdResult {
    void onNoResult();

    void onInterstitialAdReady(InterstitialAd interstitialAd,Ad ad);
    void onInterstitialAdDismiss();
    void onNativeAdReady(NativeAd nativeAd, Ad ad);
    void onBannerNativeReady(NativeBannerAd nativeBannerAd, Ad ad);
    void onMobInterstitialAdReady(com.google.android.gms.ads.InterstitialAd interstitialAd);
    void onAdmobNativeAdReady(UnifiedNativeAd nativeAd);
}
