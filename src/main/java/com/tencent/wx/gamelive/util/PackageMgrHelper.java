/*
 * Looks up another package by name through PackageManager and treats NameNotFoundException as
 * absence. A missing package therefore gives null or false instead of an exception.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageMgrHelper {
    /** The installed app's versionName, or null when it is not installed. */
    public static String getAppVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Flags 0 asks for no extra details, because only whether getPackageInfo returns without
     * throwing matters here.
     */
    public static boolean isAppInstalled(Context context, String s) {
        PackageInfo packageInfo = null;
        try{
            packageInfo = context.getPackageManager().getPackageInfo(s,0);
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        if(packageInfo == null){
            return false;
        }else{
            return true;
        }
    }
}
