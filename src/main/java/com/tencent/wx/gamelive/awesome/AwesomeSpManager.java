/*
 * Tracks today's upload size in the private "wx_game" preferences file, together with the date it
 * belongs to. getTodayUploadSize resets the count to 0 when the stored date differs from today.
 * saveTodayUploadSize writes only the size, so a read before saving keeps the date current.
 */
package com.tencent.wx.gamelive.awesome;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.wx.gamelive.util.Utils;

public class AwesomeSpManager {
    public static final String TODAY_UPLOAD_SIZE_KEY = "TODAY_UPLOAD_SIZE";
    public static final String TODAY_DATE_KEY = "TODAY_DATE_STR";
    private static volatile AwesomeSpManager instance;
    private static SharedPreferences sharedPreferences;

    private AwesomeSpManager(Context context) {
        sharedPreferences = context.getSharedPreferences("wx_game", Context.MODE_PRIVATE);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static AwesomeSpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AwesomeSpManager.class) {
                if (instance == null) {
                    instance = new AwesomeSpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存今日上传的流量
     */
    public void saveTodayUploadSize(long size) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(TODAY_UPLOAD_SIZE_KEY, size);
        edit.apply();
    }

    /**
     * 获取当日上传流量
     */
    public long getTodayUploadSize() {
        String todayDateStr = getTodayDate();
        // Example: on the first read of a new day the dates differ, so the date is restamped, the
        // size is set to 0 and 0 is returned.
        if (TextUtils.equals(todayDateStr, Utils.getTodayDateStr())) {
            return sharedPreferences.getLong(TODAY_UPLOAD_SIZE_KEY,0);
        } else {
            updateTodayDateAndSize(TODAY_UPLOAD_SIZE_KEY);
            return 0;
        }
    }

    /**
     * 跟新当日时间以及当日的大小
     */
    public void updateTodayDateAndSize(String key) {
        // The date and size change together in one edit; apply updates memory at once and writes
        // to disk in the background.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(TODAY_DATE_KEY, Utils.getTodayDateStr());
        edit.putLong(key,0);
        edit.apply();
    }

    /**
     * 获取今天日期
     */
    public String getTodayDate() {
        return sharedPreferences.getString(TODAY_DATE_KEY, "");
    }
}
