/* Stand-in for Google Mobile Ads (an ad service, not used here): an interstitial whose load answers
 * "no fill" unless AdStandIn.setFill(true); show() reports opened then closed to the listener set
 * at that time. Every callback is posted on the main thread. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean fill = AdStandIn.isFill();
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    loaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdStandIn.noFill());
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once (it is not loaded afterwards); does nothing otherwise. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
