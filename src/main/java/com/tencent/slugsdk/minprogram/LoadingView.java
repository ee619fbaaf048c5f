/*
 * Keeps at most one spinner in a static slot. show hides any current spinner before centring a new
 * one over the activity's content; hide detaches the spinner and clears the slot. showErrorDialog
 * uses the slot both as its test for a pending load and as the source of the activity for its
 * dialog.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The spinner shown over a page while it loads; at most one shows. */
public class LoadingView extends ProgressBar {
    private static LoadingView showing;

    private LoadingView(Activity activity) {
        super(activity);
    }

    static void show(Activity activity) {
        hide();
        showing = new LoadingView(activity);
        activity.addContentView(showing, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    static void hide() {
        if (showing != null) {
            ((ViewGroup) showing.getParent()).removeView(showing);
            showing = null;
        }
    }

    /** Replaces the spinner with the message; does nothing when no load is pending. */
    public static void showErrorDialog(String message) {
        if (showing == null) {
            return;
        }
        // The spinner was built with an Activity, so its context casts back to one. This must be
        // read before hide clears the slot.
        Activity activity = (Activity) showing.getContext();
        hide();
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
