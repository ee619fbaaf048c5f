/*
 * Formats the current time with a given pattern.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /** The time now in the pattern, in UTC (patterns end in a literal 'Z'). */
    public static String getCurrentTime(String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps digits and names the same on every device.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
