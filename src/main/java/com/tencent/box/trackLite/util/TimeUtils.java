/*
 * Formats the current time in the default zone as yyyy-MM-dd HH:mm:ss, with a new formatter on
 * each call because SimpleDateFormat isn't thread-safe.
 */
package com.tencent.box.trackLite.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
