/* Stand-in for Facebook Audience Network (an ad service, not used here): a native ad whose load
 * answers "no fill" unless AdStandIn.setFill(true); a filled ad's headline says it is a stand-in.
 * Every callback is posted on the main thread. */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean invalidated;
    private String headline;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        final boolean fill = AdStandIn.isFill();
        AdStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (invalidated) {
                    return;
                }
                if (fill) {
                    loaded = true;
                    headline = "Stand-in ad " + placementId;
                    if (listener != null) {
                        listener.onAdLoaded(NativeAd.this);
                    }
                } else if (listener != null) {
                    listener.onError(NativeAd.this, AdStandIn.noFill());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    /** "Stand-in ad <placement id>" once a load has filled, null before. */
    public String getAdHeadline() {
        return headline;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
    }

    public static final class LoadConfigBuilder {
        private NativeAdListener listener;

        private LoadConfigBuilder() {
        }

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig {
        private final NativeAdListener listener;

        private LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
