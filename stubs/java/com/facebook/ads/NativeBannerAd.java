/* Stand-in for Facebook Audience Network (an ad service, not used here): the native banner type,
 * named in callbacks only; the app never creates one. */
package com.facebook.ads;

public final class NativeBannerAd implements Ad {
    private NativeBannerAd() {
    }
}
