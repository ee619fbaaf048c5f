/*
 * The SDK's host activity. Each new instance replaces the static weak reference, so other code can
 * reach the latest one without keeping it alive. Five lifecycle moments are broadcast locally;
 * onCreate, onStart and onResume are not.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * The SDK's host page. It keeps itself in weakReference and tells the views it holds of its
 * lifecycle by the local broadcast "broadcast.local.action" (curActivityName, lifecycle).
 */
public class SlugWebActivity extends FragmentActivity {
    public static WeakReference<Activity> weakReference = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so the reference is null before the first onCreate and may be cleared
        // once the activity is collected.
        weakReference = new WeakReference<Activity>(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sendLifecycle("onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendLifecycle("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        sendLifecycle("onStop");
    }

    @Override
    public void onBackPressed() {
        // Back and destroy are announced before the superclass acts; the other three are announced
        // after.
        sendLifecycle("onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        sendLifecycle("onDestroy");
        super.onDestroy();
    }

    protected void sendLifecycle(String lifecycle) {
        Intent intent = new Intent("broadcast.local.action");
        intent.putExtra("curActivityName", toString());
        intent.putExtra("lifecycle", lifecycle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
