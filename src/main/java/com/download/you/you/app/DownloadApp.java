package com.download.you.you.app;

import android.app.Activity;
import android.util.Log;

import twitter.download.core.app.CoreApplication;

/**
 * The app's Application: CoreApplication sets up the downloader and MMKV, then LifeCycleJava
 * tracks foreground and background and finishes stopped full-screen ad activities.
 */
public class DownloadApp extends CoreApplication {
    private static final String TAG = "DownloadApp";

    @Override
    public void onCreate() {
        super.onCreate();
        new LifeCycleJava().track(this, new LifeCycleJava.AppStateChangeListener() {
            @Override
            public void appTurnIntoForeground(Activity activity) {
                Log.i(TAG, "foreground: " + activity.getClass().getSimpleName());
            }

            @Override
            public void appTurnIntoBackGround(Activity activity) {
                Log.i(TAG, "background: " + activity.getClass().getSimpleName());
            }
        });
    }
}
