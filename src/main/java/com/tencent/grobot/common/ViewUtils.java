/*
 * Reads the width and height in pixels from the context's display metrics into a new Point.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ViewUtils {
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
