/* Stand-in for Facebook Audience Network (an ad service, not used here): a native ad whose load
 * answers "no fill" unless AdStandIn.setFill(true); a filled ad's headline says it is a stand-in.
 * Every callback is posted on the main thread. */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends StandInAd<NativeAdListener> {
    private String headline;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void onFilled() {
        headline = "Stand-in ad " + placementId;
    }

    /** "Stand-in ad <placement id>" once a load has filled, null before. */
    public String getAdHeadline() {
        return headline;
    }
}
