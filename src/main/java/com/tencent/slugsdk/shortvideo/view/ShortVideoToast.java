/*
 * Shows a short toast on the activity held by SlugWebActivity's weak reference, and does nothing
 * once that activity is gone.
 */
package com.tencent.slugsdk.shortvideo.view;

import android.widget.Toast;

import com.tencent.slugsdk.SlugWebActivity;

/** Short notices over the host page. */
public class ShortVideoToast {
    private static final ShortVideoToast instance = new ShortVideoToast();

    public static ShortVideoToast getInstance() {
        return instance;
    }

    public void show(String message) {
        if (SlugWebActivity.weakReference.get() != null) {
            Toast.makeText(SlugWebActivity.weakReference.get(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
