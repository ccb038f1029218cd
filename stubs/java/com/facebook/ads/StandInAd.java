/* Stand-in for Facebook Audience Network (an ad service, not used here): what its interstitial and
 * native ads share. A load answers "no fill" unless AdStandIn.setFill(true); every callback is
 * posted on the main thread. */
package com.facebook.ads;

public abstract class StandInAd<L extends AdListener> implements Ad {
    final String placementId;
    L listener;
    boolean loaded;
    boolean invalidated;

    StandInAd(String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder<L> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadConfig<L> config) {
        listener = config.listener;
        final boolean fill = AdStandIn.isFill();
        AdStandIn.post(() -> {
            if (invalidated) {
                return;
            }
            if (fill) {
                loaded = true;
                onFilled();
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            } else if (listener != null) {
                listener.onError(this, AdStandIn.noFill());
            }
        });
    }

    /** Runs when a load fills, before the listener hears it. */
    void onFilled() {
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
    }

    public static final class LoadConfigBuilder<L extends AdListener> {
        private L listener;

        public LoadConfigBuilder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig<L> build() {
            return new LoadConfig<>(listener);
        }
    }

    public static final class LoadConfig<L extends AdListener> {
        private final L listener;

        private LoadConfig(L listener) {
            this.listener = listener;
        }
    }
}
