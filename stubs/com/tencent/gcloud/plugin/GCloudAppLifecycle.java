// Stand-in for the game plugin host's lifecycle dispatcher (outside code): it builds observers by
// class name, skipping names that don't load, and passes each callback to them in order.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<GCloudAppLifecycleObserver> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        try {
            observers.add((GCloudAppLifecycleObserver) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("GCloudAppLifecycle", "observer skipped: " + className);
        }
    }

    public void onCreate(Activity activity, Bundle bundle) {
        for (GCloudAppLifecycleObserver o : observers) {
            o.onCreate(activity, bundle);
            o.onCreate(bundle);
        }
    }

    public void onStart() { for (GCloudAppLifecycleObserver o : observers) o.onStart(); }
    public void onRestart() { for (GCloudAppLifecycleObserver o : observers) o.onRestart(); }
    public void onResume() { for (GCloudAppLifecycleObserver o : observers) o.onResume(); }
    public void onPause() { for (GCloudAppLifecycleObserver o : observers) o.onPause(); }
    public void onStop() { for (GCloudAppLifecycleObserver o : observers) o.onStop(); }
    public void onDestroy() { for (GCloudAppLifecycleObserver o : observers) o.onDestroy(); }
    public void onNewIntent(Intent intent) { for (GCloudAppLifecycleObserver o : observers) o.onNewIntent(intent); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GCloudAppLifecycleObserver o : observers) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GCloudAppLifecycleObserver o : observers) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
