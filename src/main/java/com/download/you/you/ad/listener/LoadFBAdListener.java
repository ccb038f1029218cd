/*
 * Bridge between AdFBLoader and AdCore: AdFBLoader turns Audience Network SDK events into these
 * calls, and AdCore uses onError to move on to its next config.
 */
package com.download.you.you.ad.listener;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;

public interface LoadFBAdListener {

    void onInterstitialLoaded(InterstitialAd interstitialAd,Ad ad);

    void onDismiss(Ad ad);

    void onError(Ad ad, AdError adError);

    void onNativeLoaded(NativeAd nativeAd,Ad ad);

    void onNativeBannerLoaded(NativeBannerAd nativeBannerAd,Ad ad);

}
