/* Stand-in for MMKV (its native library can't load on the JVM): each ID is kept in the Android
 * SharedPreferences of that name, taken from the Context most recently given to initialize(). */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    /**
     * Set by initialize. Read on every call rather than kept per instance: tests start a new
     * Application per test while static singletons keep their MMKV instance.
     */
    private static volatile Context sContext;

    private final String mmapID;

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** The mode is accepted and ignored: one process reads and writes here. */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        return new MMKV(mmapID);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /** Written at once (commit); returns whether the write succeeded. */
    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    /** Written at once (commit); a null value removes the key. */
    public boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    private SharedPreferences prefs() {
        Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("MMKV.initialize(Context) has not been called");
        }
        return context.getSharedPreferences(mmapID, Context.MODE_PRIVATE);
    }
}
