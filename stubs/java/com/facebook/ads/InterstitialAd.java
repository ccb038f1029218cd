/* Stand-in for Facebook Audience Network (an ad service, not used here): an interstitial whose
 * load answers "no fill" unless AdStandIn.setFill(true); show() reports displayed then dismissed.
 * Every callback is posted on the main thread. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    /** Shows a loaded ad once (it is not loaded afterwards); does nothing otherwise. */
    public void show() {
        if (!loaded || invalidated) {
            return;
        }
        loaded = false;
        AdStandIn.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
            }
        });
        AdStandIn.post(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
    }
}
