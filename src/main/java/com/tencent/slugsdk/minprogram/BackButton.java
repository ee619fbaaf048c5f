/*
 * A padded white label on translucent black that forwards each click to the given callback. The
 * click is not handled inline: it is posted to a main-looper handler, so the callback runs on the
 * UI thread as a later message, after the click handling has returned.
 */
package com.tencent.slugsdk.minprogram;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The back button over a CDN page; a click reaches the callback through backButtonHandler. */
public class BackButton extends TextView {
    public static Handler backButtonHandler;

    public BackButton(Context context, final Callback callback) {
        super(context);
        // Each new button replaces the static handler, so every instance posts through the newest
        // one; all of them are bound to the main looper.
        backButtonHandler = new Handler(Looper.getMainLooper());
        setText("返回");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        // 12 dp converted to pixels and truncated: at density 2.75 this gives 33.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                backButtonHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onClick(v);
                    }
                });
            }
        });
    }

    public interface Callback {
        void onClick(View v);
    }
}
