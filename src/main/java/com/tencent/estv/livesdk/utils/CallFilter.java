/*
 * Suppresses repeated calls per key: a call is filtered when the same key was last seen under 1000
 * ms earlier.
 */
package com.tencent.estv.livesdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来过滤回调函数的调用，过滤频繁点击的情况
 */
public class CallFilter {

    private static final Map<String, Long> mTimeMap = new HashMap<>();
    private static final int CALL_DURATION = 1000;

    /**
     * 过滤频繁的调用
     *
     * @return true 过滤 false 不过滤
     */
    public static boolean isFilter(String key) {

        Long aLong = mTimeMap.get(key);
        long nowTime = SystemClock.elapsedRealtime();
        // Time is stored even when filtered, so calls at 0, 600 and 1300 ms: first passes, later
        // two filtered (600, 700 ms gaps).
        boolean result = (aLong != null) && (nowTime - aLong < CALL_DURATION);
        mTimeMap.put(key, nowTime);

        return result;
    }
}
