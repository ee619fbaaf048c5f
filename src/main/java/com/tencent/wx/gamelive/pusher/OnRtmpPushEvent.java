package com.tencent.wx.gamelive.pusher;

/**
 * Events of an RtmpPusher: connection events on the main thread, the others on the pusher's own
 * thread.
 */
public interface OnRtmpPushEvent {
    /** 1 connecting, 2 publishing, 3 closed, 4 reconnected. */
    void onConnectEvent(int event);

    /** Event 1: a new target video bitrate in bps. */
    void onStreamPushEvent(int event, int value);

    /** Once a second: JSON with avg_video_fps and the bytes sent. */
    void onRtmpDataReportEvent(String report);
}
