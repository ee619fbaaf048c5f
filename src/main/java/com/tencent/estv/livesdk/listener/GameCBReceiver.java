/*
 * Holds one static listener, which each setListener call replaces and which callers read by
 * reflection by field name.
 */
package com.tencent.estv.livesdk.listener;

/**
 * 持有静态监听器，游戏回调时通过反射读取并通知
 */
public class GameCBReceiver {
    private static GameCBListener listener;

    public static void setListener(GameCBListener listener) {
        GameCBReceiver.listener = listener;
    }
}
