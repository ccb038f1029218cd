/*
 * Logs analytics events through Firebase Analytics. The event is named by key and carries one or
 * two string parameters in a Bundle. Each call fetches the FirebaseAnalytics instance for the
 * given context.
 */
package com.download.you.you.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DownloadAnalytics {

    public static void analytics(Context context, String key, String param, String value) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        firebaseAnalytics.logEvent(key, bundle);

    }

    /**
     * Works like the one-parameter form; if param1 equals param2, the second putString overwrites
     * the first value.
     */
    public static void analytics(Context context, String key, String param1, String value1, String param2, String value2) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(param1, value1);
        bundle.putString(param2, value2);
        firebaseAnalytics.logEvent(key, bundle);

    }


}
