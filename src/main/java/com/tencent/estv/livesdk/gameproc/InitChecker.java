/*
 * Init-time helpers. isChangeUser compares the identity fields of a new init string against the
 * previous InitParamBean. mayQuitLiveProcess reads the cached pid pair and asks ESTPluginStarter
 * to kill the plugin process when forced or when the cached first pid differs from this process.
 * It then hands the callback to Delayer, waiting 200 ms if a kill was requested and 0 ms
 * otherwise.
 */
package com.tencent.estv.livesdk.gameproc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.LiveCacheUtil;

public class InitChecker {

    private static final String TAG = "livesdk_InitChecker";

    public static boolean isChangeUser(String newInitParams, InitParamBean oldBean) {
        // With no previous bean the result is false. Otherwise openId, gameUid, areaId and
        // partition are compared in that order, and the first difference is logged and returns
        // true. TextUtils.equals treats two nulls as equal.
        if (oldBean == null) {
            return false;
        }
        InitParamBean newBean = GsonUtils.fromJson(newInitParams, InitParamBean.class);
        if (!TextUtils.equals(newBean.openId, oldBean.openId)) {
            Log.d(TAG, String.format("User changed , openId from %s to %s", oldBean.openId, newBean.openId));
            return true;
        }
        if (!TextUtils.equals(newBean.gameUid, oldBean.gameUid)) {
            Log.d(TAG, String.format("User changed , gameUid from %s to %s", oldBean.gameUid, newBean.gameUid));
            return true;
        }
        if (!TextUtils.equals(newBean.areaId, oldBean.areaId)) {
            Log.d(TAG, String.format("User changed , areaId from %s to %s", oldBean.areaId, newBean.areaId));
            return true;
        }
        if (!TextUtils.equals(newBean.partition, oldBean.partition)) {
            Log.d(TAG, String.format("User changed , partition from %s to %s", oldBean.partition, newBean.partition));
            return true;
        }

        return false;
    }

    public static void mayQuitLiveProcess(Context context, boolean force, Runnable afterKilled) {
        Log.d(TAG, "shouldQuitLiveProcess");

        // check pid changed
        Pair<Integer, Integer> pidPair = LiveCacheUtil.fetchPid(context);
        long delay = 0;
        // force kills even when the cached pid matches this process, for example after the host
        // restarts with the same pid.
        if (force || pidPair.first != android.os.Process.myPid()) {
            //kill plugin process
            Log.d(TAG, "kill estPlugin process on init");
            ESTPluginStarter.getInstance().killProc(force, pidPair.second);
            // afterKilled is always handed to Delayer, 200 ms later after a kill request, or with
            // zero delay when nothing was killed.
            delay = 200;
        }
        Delayer.doDelay(delay, afterKilled);
    }
}
