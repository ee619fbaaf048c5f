/*
 * A single shared instance shows text toasts; a null context shows nothing instead of throwing.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showTextToast(Context context, String text, int duration) {
        if (context != null) Toast.makeText(context, text, duration).show();
    }
}
