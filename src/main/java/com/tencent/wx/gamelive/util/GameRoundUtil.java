/*
 * Keeps a running total of game rounds in the private MyPreferences store. It mirrors the total in
 * a static field so that repeated updates with the same count skip the write.
 */
package com.tencent.wx.gamelive.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mars.ilink.xlog.Log;

public class GameRoundUtil {

    private static final String kHistoryTotalGameRound = "kHistoryTotalGameRound";

    public static int curGameRoundCnt = 0;

    //获取历史总回合数
    public static int getTotalGameRoundCount(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        int kHistoryTotalGameRoundCnt = preferences.getInt(kHistoryTotalGameRound, 0);
        curGameRoundCnt = kHistoryTotalGameRoundCnt;
        return kHistoryTotalGameRoundCnt;
    }

    //手动更新历史总回合数
    public static void updateTotalGameRound(Context context, int cnt) {
        // The comparison is against the cached value. Before getTotalGameRoundCount runs, the
        // cache is 0, so an update with 0 writes nothing.
        if (curGameRoundCnt != cnt) {
            curGameRoundCnt = cnt;
            SharedPreferences.Editor edit = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            edit.putInt(kHistoryTotalGameRound, cnt);
            edit.apply();
            Log.i("WXGameLive.GameRound", "updateTotalGameRound curGameRoundCnt = " + curGameRoundCnt);
        }

    }
}
