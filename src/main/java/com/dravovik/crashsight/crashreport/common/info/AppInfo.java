/*
 * Returns the package name of the given context.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;

public class AppInfo {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
