/* Stand-in for Google Mobile Ads (an ad service, not used here): the switch a test sets so that
 * loads fill (default: every load answers "no fill"), and the main-thread poster. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdStandIn {
    private static volatile boolean fill;

    private AdStandIn() {
    }

    /** Loads started after this call fill (true) or answer "no fill" (false). */
    public static void setFill(boolean fill) {
        AdStandIn.fill = fill;
    }

    static boolean isFill() {
        return fill;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill");
    }
}
