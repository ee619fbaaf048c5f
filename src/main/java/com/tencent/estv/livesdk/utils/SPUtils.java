/*
 * Stores and reads strings, ints, longs and booleans in one private SharedPreferences file named
 * by SPTAG. String, long and boolean writes are queued on ThreadPoolManager and return at once, so
 * a read made right after them can still see the old value. Int writes run on the caller's thread
 * unless async is true, and SPSaveStringInMain writes a string synchronously. Each write ends with
 * commit and prints any exception instead of throwing it. SPGetAdultLimit reads a
 * date;openId;count record from the same file.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.estv.livesdk.pluginproc.InitData;

import java.text.SimpleDateFormat;

public class SPUtils {
    /**
     * Used both as the file name passed to getSharedPreferences and as the log tag, so every
     * method here reads and writes the same file.
     */
    public static String SPTAG = "ShadowPlugin_shadow-app_live_file";
    public static String DEBUG_CONFIG_IN_GAME = "debug_config_in_game";
    public static String AUTH_REFRESH_TOKEN = "auth_refresh_token";

    /**
     * SPGetAdultLimit expects the text under this key to be "yyyy-MM-dd;openId;count".
     */
    public static String ANTI_ADDICTION_POP_LIMIT = "anti_addiction_pop_limit";

    /**
     * Returns before the write happens, and an exception inside the queued task is only printed,
     * never passed to the caller.
     */
    public static void SPSaveString(final Context context, final String key, final String value) {
        L.d(SPTAG, String.format("SPSaveString, key = %s, value = %s", key, value));
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the calling thread, and commit blocks it until the value is stored. Unlike
     * SPSaveString, it logs nothing.
     */
    public static void SPSaveStringInMain(final Context context, final String key, final String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String SPGetString(Context context, String key) {
        L.d(SPTAG, String.format("SPGetString, key = %s", key));
        // A missing key reads as the empty string, which SPGetAdultLimit treats as having no
        // record.
        return SPGetString(context, key, "");
    }

    public static String SPGetString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        String value = sp.getString(key, defaultValue);
        return value;
    }

    /**
     * Uses the synchronous path, unlike the string, long and boolean savers, which always go to
     * the pool.
     */
    public static void SPSaveInt(final Context context, final String key, final int value) {
        SPSaveInt(context, key, value, false);
    }

    /**
     * With async true, SPSaveIntNoThread is posted to the pool. With false, it runs inline and
     * blocks on commit.
     */
    public static void SPSaveInt(final Context context, final String key, final int value, boolean async) {
        if (async) {
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    SPSaveIntNoThread(context, key, value);
                }
            });
        } else {
            SPSaveIntNoThread(context, key, value);
        }
    }

    public static void SPSaveIntNoThread(Context context, String key, int value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int SPGetInt(Context context, String key) {
        // A missing key reads as 0.
        return SPGetInt(context, key, 0);
    }

    public static int SPGetInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        int value = sp.getInt(key, defaultValue);
        return value;
    }

    /**
     * Always asynchronous, like SPSaveString, and failures are only printed.
     */
    public static void SPSaveLong(final Context context, final String key, final long value) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static long SPGetLong(Context context, String key) {
        // A missing key reads as 0L.
        return SPGetLong(context, key, 0);
    }

    public static long SPGetLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        long value = sp.getLong(key, defaultValue);
        return value;
    }

    /**
     * Always asynchronous, so SPGetBool called right after may still return the previous value or
     * the default.
     */
    public static void SPSaveBool(final Context context, final String key, final boolean value) {
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean SPGetBool(Context context, String key) {
        // A missing key reads as false.
        return SPGetBool(context, key, false);
    }

    public static boolean SPGetBool(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        boolean value = sp.getBoolean(key, defaultValue);
        return value;
    }

    /**
     * Returns the stored count only if the record is dated today and belongs to the current
     * openId. Otherwise it returns 0. For example, "today;abc;3" with openId abc gives 3, while
     * the same record under another openId gives 0.
     */
    public static int SPGetAdultLimit(Context context) {
        // key = anti_addiction_pop_limit
        // value = nowDate;openId;popLimit
        int ret = 0;
        try {
            String adultLimit = SPGetString(context, ANTI_ADDICTION_POP_LIMIT);
            L.d("SPUtils","adultLimit\uff1a" + adultLimit);
            if (!TextUtils.isEmpty(adultLimit)) {
                // The format uses the device's default time zone, so "today" changes at local
                // midnight.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String nowDate = format.format(System.currentTimeMillis());
                // split drops trailing empty fields, so "D;abc;" gives two parts and fails the
                // length check.
                String[] strs = adultLimit.split(";");
                // If openId is null, the NullPointerException is caught below and the result stays
                // 0.
                if (strs.length == 3 && nowDate.equals(strs[0]) && InitData.getInstance().initParamBean.openId.equals(strs[1])) {
                    // A non-numeric third field throws NumberFormatException, which is swallowed,
                    // so the method returns 0.
                    ret = Integer.parseInt(strs[2]);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
