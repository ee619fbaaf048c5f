package com.tencent.wx.gamelive.event;

/**
 * Events of the live widget and the live itself, sent to the game.
 */
public interface ILiveEventDelegate {
    void onLiveWidgetClosed();

    void onRequireAuthorize();

    void onLiveWidgetLoaded();

    void onToast(String msg);

    void onExtraEvent(String json);

    void onStartLive(boolean granted, int fps, boolean sysScreen, boolean sysAudio);

    void onStopLive();

    void onStartChannelLive(String json);

    void onOpenUrl(String url, int screenType, boolean isFullScreen, boolean isBrowser);
}
