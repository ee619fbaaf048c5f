/*
 * Callback for game messages; callers find OnReceive by its exact name through reflection.
 */
package com.tencent.estv.livesdk.listener;

/**
 * 游戏回调消息监听器
 */
public interface GameCBListener {
    void OnReceive(String msg);
}
