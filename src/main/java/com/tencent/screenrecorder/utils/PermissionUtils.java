/*
 * Requests the audio-recording and external-storage permissions from an Activity, a support
 * Fragment or a platform Fragment, under request code 100. The caller's object is kept in
 * refContainer so that a later call can request again without passing it. The noAudio flag drops
 * the audio permission from the request.
 */
package com.tencent.screenrecorder.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    public final static int PERMISSION_REQUEST_CODE = 100;
    public final static int OVERLAY_REQUEST_CODE = 101;
    public final static int INTENT_REQUEST_CODE = 128;

    private static Object refContainer = null;

    private static Context mContext = null;

    public static void setContext(Object ref, Context context) {
        refContainer = ref;
        mContext = context;
    }

    public static void requestPermissions(boolean noAudio, Object ref) {
        refContainer = ref;
        requestPermissions(ref, noAudio);
    }

    /**
     * 使用已保存的对象申请权限
     * @return 未保存对象时返回true
     */
    public static boolean requestPermissions(boolean noAudio) {
        // Returns true only when no object was saved earlier, so the caller knows nothing was
        // requested.
        if (refContainer != null) {
            requestPermissions(refContainer, noAudio);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 申请权限
     */
    private static void requestPermissions(Object ref, boolean noAudio) {
        List<String> permissionList = new ArrayList<>(Arrays.asList(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ));
        // With noAudio set, only WRITE_EXTERNAL_STORAGE remains in the request.
        if (noAudio) {
            permissionList.remove(Manifest.permission.RECORD_AUDIO);
        }
        String[] permission = permissionList.toArray(new String[0]);
        // Any other object type falls through every branch, and no request is made.
        if (ref instanceof Activity) {
            ((Activity) ref).requestPermissions(permission, PERMISSION_REQUEST_CODE);
        } else if (ref instanceof Fragment) {
            ((Fragment) ref).requestPermissions(permission, PERMISSION_REQUEST_CODE);
        } else if (ref instanceof android.app.Fragment) {
            ((android.app.Fragment) ref).requestPermissions(permission, PERMISSION_REQUEST_CODE);
        }
    }
}
