// Stand-in for the game performance SDK's notch manager (outside code): the safe area is the
// display less the cutout's safe insets.
package com.tencent.kgvmp.notch;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class NotchManager {
    private static final NotchManager INSTANCE = new NotchManager();

    public static NotchManager getInstance() {
        return INSTANCE;
    }

    public void createNotchSupport(Context context) {}

    public Rect getSafeDisplay(Context context, WindowInsets insets) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect safe = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) {
            safe.left += cutout.getSafeInsetLeft();
            safe.top += cutout.getSafeInsetTop();
            safe.right -= cutout.getSafeInsetRight();
            safe.bottom -= cutout.getSafeInsetBottom();
        }
        return safe;
    }
}
