/* Stand-in for Google Mobile Ads (an ad service, not used here): a native ad loader whose load
 * answers "no fill" unless AdStandIn.setFill(true); a filled load delivers one ad per post, each a
 * UnifiedNativeAd whose headline says it is a stand-in. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    /** A filled load delivers count ads, one post each; "no fill" is reported once. */
    public void loadAds(AdRequest adRequest, int count) {
        if (!AdStandIn.isFill()) {
            AdStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdStandIn.noFill());
                    }
                }
            });
            return;
        }
        for (int i = 0; i < count; i++) {
            AdStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeAdListener != null) {
                        nativeAdListener.onUnifiedNativeAdLoaded(
                                new UnifiedNativeAd("Stand-in ad " + adUnitId));
                    }
                }
            });
        }
    }

    public static final class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /** Accepted and not used. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
