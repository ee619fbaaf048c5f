/*
 * Hooks the GCloud app lifecycle so that GRobot gets the activity on create, a single preload is
 * scheduled three seconds after the first resume, and resume and pause are passed on to LifeCycle;
 * the other callbacks do nothing.
 */
package com.tencent.grobot.gcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.tencent.grobot.GRobot;
import com.tencent.grobot.system.LifeCycle;
import com.tencent.grobot.system.Threads;
import com.tencent.up.nb.core.utils.TLog;

public class GRobotLifecycleListener extends GCloudAppLifecycleObserver {

    private static final String TAG = "GRobotLifecycleListener";
    /**
     * Per-instance flag that is set on the first onResume, so the delayed preload is scheduled
     * only once even across later pause and resume cycles.
     */
    private boolean hasPreload = false;

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        GRobot.setActivity(activity);
        TLog.d(TAG, "onCreate2 activity:" + (activity != null ? activity.getClass().getName() : "empty"));
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        if (!hasPreload) {
            // Runs on the main thread 3000 ms after the first resume; the flag below is set when
            // the task is scheduled, not when the preload runs.
            Threads.mainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TLog.d(TAG, "onResume, do Preloading.");
                    GRobot.preload();
                }
            }, 3000);
            hasPreload = true;
        }
        // Called on every resume, including the first, after any preload has been scheduled.
        LifeCycle.resume(true);
    }

    @Override
    public void onPause() {
        LifeCycle.pause(true);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

    }

}
