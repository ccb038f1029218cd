/* Stand-in for Facebook Audience Network (an ad service, not used here): the ad handle type that
 * the listeners receive. */
package com.facebook.ads;

public interface Ad {
}
