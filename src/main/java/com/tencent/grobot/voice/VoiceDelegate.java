/*
 * Checks and requests the RECORD_AUDIO runtime permission for the context this delegate was built
 * with.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.system.Threads;

public class VoiceDelegate {

    private final Context context;

    public VoiceDelegate(final Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        // Always reports true, with no device or permission check.
        return true;//暂时不要过滤
    }

    public boolean checkVoicePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestVoicePermission() {
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here, before anything is posted. The result reaches that Activity's
        // onRequestPermissionsResult with request code 100.
        final Activity activity = (Activity) this.context;
        // 在主线程发起录音权限申请
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 100);
            }
        });
    }
}
