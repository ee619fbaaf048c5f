/*
 * Reads build constants only. getModel and getDeviceModel return the same string, and
 * getSystemVersion returns the release name, not the API level.
 */
package com.tencent.slugsdk.util;

import android.os.Build;

/** The device as reports and the notch probe name it. */
public class SlugDevice {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
