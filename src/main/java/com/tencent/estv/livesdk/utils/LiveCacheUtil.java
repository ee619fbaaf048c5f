/*
 * Caches the host and plugin process ids in the "LiveCache" SharedPreferences file.
 * MODE_MULTI_PROCESS is used so another process can read them through fetchPid. fetchPid yields 0
 * for an id that was never stored.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * pid缓存
 */
public class LiveCacheUtil {

    private static final String SPTAG = "LiveCache";

    /**
     * 缓存宿主和插件的pid
     */
    public static void cachePid(Context context, int hostPid, int pluginPid) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(SPTAG,
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("hostPid", hostPid);
            editor.putInt("pluginPid", pluginPid);
            // apply writes to disk asynchronously; any exception during the save is only printed
            // and the call returns normally.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存的数据
     *
     * @return first hostPid, second pluginPid
     */
    public static Pair<Integer, Integer> fetchPid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SPTAG, Context.MODE_MULTI_PROCESS);
        int hostPid = preferences.getInt("hostPid", 0);
        int pluginPid = preferences.getInt("pluginPid", 0);
        // first is the host pid and second the plugin pid.
        return Pair.create(hostPid, pluginPid);
    }
}
