/*
 * Static helpers for the live module: time-unit constants, null-or-empty checks for lists and
 * maps, recursive file deletion, whitespace stripping, date formatting and parsing, and a
 * free-space query on external storage. No state is kept between calls. Each date method builds
 * its own Calendar or SimpleDateFormat, using the default locale and time zone.
 */
package com.tencent.wx.gamelive.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    private final static String TAG = "WXGameLive.Utils";

    public static final long MINUTE_OF_HOUR          = 60L;
    public static final long SECOND_OF_MINUTE        = 60L;
    public static final long SECONDS_OF_HOUR         = SECOND_OF_MINUTE * MINUTE_OF_HOUR;
    /**
     * Units are built up from the minute and second constants, e.g. 60 * 60 * 24 = 86400 seconds
     * and 86400 * 1000 = 86,400,000 ms; the operands are long, so the products are computed in
     * long.
     */
    public static final long SECONDS_OF_DAY          = SECOND_OF_MINUTE * MINUTE_OF_HOUR * 24;
    public static final long MILLSECONDS_OF_SECOND   = 1000;
    public static final long MILLSECONDS_OF_MINUTE   = SECOND_OF_MINUTE * MILLSECONDS_OF_SECOND;
    public static final long MILLSECONDS_OF_HOUR     = SECOND_OF_MINUTE * MINUTE_OF_HOUR * MILLSECONDS_OF_SECOND;
    public static final long MILLSECONDS_OF_DAY      = SECOND_OF_MINUTE * MINUTE_OF_HOUR * 24 * MILLSECONDS_OF_SECOND;

    public static final long MB_OF_BYTES             = 1 << 20;

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNullOrEmpty(Map map) {
        return map == null || map.size() == 0;
    }

    /**
     * Returns false only when a Throwable escapes the recursion; the results of the individual
     * File.delete calls are not checked.
     */
    public static boolean deleteAll(String path) {
        try {
            deleteAll(new File(path));
        } catch (Throwable e) {
            com.tencent.mars.ilink.xlog.Log.i(TAG, String.format("deleteAll failed, path:%s, error:%s", path, e));
            return false;
        }
        return true;
    }

    /**
     * Works depth-first: a directory's files are deleted directly, its subdirectories recurse, and
     * the directory itself is deleted last, once it has been emptied. A null or missing path does
     * nothing.
     */
    private static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f != null && f.exists()) {
                        if (f.isFile()) {
                            f.delete();
                            continue;
                        }
                        deleteAll(f);
                    }
                }
            }
            file.delete();
        }
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public static String trimStrSpace(String str) {
        // \\s* matches whitespace anywhere, not just at the ends, so " a b\t" becomes "ab"; str
        // must not be null.
        str = str.replaceAll("\\s*", "").trim();
        return str;
    }

    public static String getTodayDateStr() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sf.format(calendar.getTime());
    }

    public static String getDateStr(long time) {
        Date date = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sf.format(date);
    }

    public static long getAvailableSpaceInMB() {
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        final StatFs statFs = new StatFs(dir);
        // Available blocks times block size, truncated to whole MB by the 1 << 20 divisor:
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, / 1,048,576 = 3906.
        final long size = (statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong()) / MB_OF_BYTES;
        com.tencent.mars.ilink.xlog.Log.i(TAG, "getAvailableSpaceInMB  size = %d", size);
        return size;
    }

    public static int parseTimeToInt(String time) {
        long ts = 0;
        int tsInt = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            // The input is read as "yyyy-MM-dd HH:mm:ss" in the default time zone and the result
            // is epoch seconds narrowed to int; on a ParseException ts stays 0, so 0 is returned.
            date = format.parse(time);
            ts = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tsInt = (int) ts;
        return tsInt;
    }

    public static boolean isSameDay(long date1, long date2) {

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(date2);
        // Year, month and day of month are compared in the default time zone, so two instants a
        // minute apart across local midnight count as different days.
        boolean sameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean sameDay = calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
        boolean sameMonth = calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);

        return sameYear && sameDay && sameMonth;
    }

    public static long getBeginTimeOfToday() {
        Calendar calendar = Calendar.getInstance();
        // Gives today's local midnight in epoch ms by zeroing the hour, minute and second of the
        // current time.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }
}
