/*
 * After init registers it with the application, counts started minus stopped activities. It logs a
 * move to the foreground when the count leaves zero and a move to the background when it returns
 * to zero. The static isEnterToBox flag is not set in this class and is only included in those
 * logs.
 */
package com.tencent.estv.livesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.estv.livesdk.utils.L;

/** Whether the game is in the foreground, from its started activities; and whether the user is in the live pages. */
public class ForegroundCheck implements Application.ActivityLifecycleCallbacks {
    public static boolean isEnterToBox = false;
    /**
     * Example: A starts (count 1), B starts (2), A stops (1); nothing is logged until B stops.
     */
    private int started;

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value, so only the step from 0 to 1 logs.
        if (started++ == 0) L.d("livesdk_Foreground", "foreground, in live pages: " + isEnterToBox);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so only the step from 1 to 0 logs; init must run
        // before any activity starts or the count can drop below zero.
        if (--started == 0) L.d("livesdk_Foreground", "background, in live pages: " + isEnterToBox);
    }

    /**
     * The other lifecycle events leave the count unchanged.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
