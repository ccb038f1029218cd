/*
 * Tracks whether the app is in the foreground by counting started activities across the whole
 * application, and reports each switch to the listener passed to track. The count rises in
 * onActivityStarted and falls in onActivityStopped. The listener is called only when the count
 * leaves zero or returns to it. It also finishes any stopped activity whose simple class name
 * contains "ADActivity". The other callbacks only log.
 */
package com.download.you.you.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LifeCycleJava implements Application.ActivityLifecycleCallbacks {

    private int STATE_FOREGROUND = 0;
    private int STATE_BACKGROUND = 1;
    private int currentState = 0;
    private int startedActivityCount = 0; // 统计有多少activity处于started状态
    private AppStateChangeListener appStateChangeListener = null;
    private String TAG = "LifeTag";

    /**
     * The listener stored here is called from onActivityStarted and onActivityStopped, so track
     * has to run before activities begin starting.
     */
    public void track(Application application, AppStateChangeListener callback) {
        application.registerActivityLifecycleCallbacks(this);
        appStateChangeListener = callback;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreated->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Log.i(TAG, "onStarted ->" + activity.getClass().getSimpleName());
        // When moving from one activity to another, the new one starts before the old one stops,
        // so the count goes 1, 2, 1 and fires no event; only a start from zero means the app came
        // to the foreground.
        if (startedActivityCount == 0) {
            currentState = STATE_FOREGROUND;
            appStateChangeListener.appTurnIntoForeground(activity);
        }
        startedActivityCount += 1;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Log.i(TAG, "onResumed ->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.i(TAG, "onPaused ->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Log.i(TAG, "onStopped ->" + activity.getClass().getSimpleName());
        // The count drops on every stop, so the background event fires only when the last started
        // activity stops.
        --startedActivityCount;
        if (startedActivityCount == 0) {
            currentState = STATE_BACKGROUND;
            appStateChangeListener.appTurnIntoBackGround(activity);
        }

        // This check runs on every stop, not only the last one, so a matching activity is finished
        // as soon as it stops.
        if (isFullAdActivity(activity)) {
            activity.finish();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        Log.i(TAG, "onSaveInstanceState ->" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Log.i(TAG, "onDestroyed ->" + activity.getClass().getSimpleName());
    }

    public interface AppStateChangeListener {
        void appTurnIntoForeground(Activity activity);

        void appTurnIntoBackGround(Activity activity);
    }

    /**
     * Matches on the simple class name only, so any activity class whose name contains the text
     * counts, whatever its package.
     */
    private boolean isFullAdActivity(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        return activityName.contains("ADActivity");
    }
}
