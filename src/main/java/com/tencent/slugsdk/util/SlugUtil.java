/*
 * Static helpers with no shared state: resource lookups by name, unit conversions, string checks,
 * colour parsing, a package probe and a blocking GET. requestGet does its network work on the
 * calling thread and reports through a callback: getParameter supplies the query, then
 * successCallback gets the body stream or failedCallback gets a message. It therefore has to run
 * off the UI thread.
 */
package com.tencent.slugsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Lookups, sizes, strings and a plain GET for the SDK's views. */
public class SlugUtil {
    private static final String TAG = "SlugUtil";

    /** Resources are looked up by name in the app's package. */
    public static int getLayoutResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getLayoutView(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static Drawable getDrawableResource(Context context, String name) {
        return context.getResources().getDrawable(
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()), context.getTheme());
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dp2sp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives the sp value that renders at the same size: 14 dp at density 3 with scaledDensity
        // 3.3 gives 42 / 3.3 ≈ 12.7 sp.
        return dp * metrics.density / metrics.scaledDensity;
    }

    /** Sizes from a 750-wide design: n design units on the screen's shorter side. */
    public static int densityPx(Context context, int n) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer math that multiplies before dividing: 100 units on a 1080x2340 screen gives 100
        // * 1080 / 750 = 144 px, and any remainder is dropped.
        return n * Math.min(metrics.widthPixels, metrics.heightPixels) / 750;
    }

    public static ViewGroup.LayoutParams getLayoutParams(Context context) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static RelativeLayout.LayoutParams getRelativeWrapLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public static boolean strNotEmpty(String s) {
        return !strIsEmpty(s);
    }

    public static boolean strIsEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Turns each \\uXXXX escape into its character. */
    public static String unicodeToString(String s) {
        if (s == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A match needs the backslash, the u and four more characters; a shorter tail is
            // copied as it is.
            if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
                try {
                    out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            out.append(s.charAt(i));
        }
        return out.toString();
    }

    public static int HextoColor(String color) {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names, and throws
        // IllegalArgumentException for anything else.
        return Color.parseColor(color);
    }

    public static boolean appInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void removeHandler(Handler handler) {
        handler.removeCallbacksAndMessages(null);
    }

    /** GETs the URL, with the callback's parameter as its query; failures go to failedCallback. */
    public static void requestGet(String url, RequestCallback callback) {
        HttpURLConnection con = null;
        try {
            String parameter = callback.getParameter();
            // A null parameter leaves the URL bare. Otherwise the parameter goes after a question
            // mark, so url must not already hold a query.
            con = (HttpURLConnection) new URL(parameter == null ? url : url + "?" + parameter).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            int code = con.getResponseCode();
            // Only 200 passes; even a 204 fails, with the message http code 204.
            if (code != HttpURLConnection.HTTP_OK) {
                callback.failedCallback("http code " + code);
                return;
            }
            try (InputStream in = con.getInputStream()) {
                // The stream closes when successCallback returns, so the callback must read
                // everything before then.
                callback.successCallback(in);
            }
        } catch (Exception e) {
            // An exception thrown by successCallback also ends up here, so failedCallback can
            // follow a partly handled success.
            SlugLog.e(TAG, e);
            callback.failedCallback(String.valueOf(e.getMessage()));
        } finally {
            if (con != null) con.disconnect();
        }
    }

    public interface RequestCallback {
        void successCallback(InputStream inputStream) throws IOException, SlugException;

        void failedCallback(String message);

        String getParameter() throws IOException, SlugException;
    }
}
