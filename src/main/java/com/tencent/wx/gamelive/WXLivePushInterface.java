/*
 * Package-private contract for live push control: setup and teardown, event delegate, widget and
 * activity display, authorization, support checks, inner-audio capture, URL and media format.
 * WXGameJetpack implements each method by forwarding it to the WXLivePush singleton.
 */
package com.tencent.wx.gamelive;

import android.content.Context;

import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;

interface WXLivePushInterface {


    void init(String appId, String appToken, String sDeviceID);

    void unInit();

    void setLiveEventDelegate(ILiveEventDelegate delegate);


    void loadLiveWidget();

    void loadLiveActivity(int x, int y, int width, int height);

    void preloadActivity();

    void showActivity(int x, int y, int width, int height);

    void hideActivity();

    void closeActivity();

    void authorizeFinish(int errorCode, byte[] data);

    void onMessageFromWeChat(String data);

    boolean isActivityWidgetExisted();

    boolean isWidgetExisted();

    void checkSupport(String s, int i, boolean b, ICheckSupportCallback iCheckSupportCallback);

    /**
     * WXGameJetpack implements this overload by calling the int overload with 0.
     */
    void checkSupport(String s, boolean b, ICheckSupportCallback iCheckSupportCallback);

    /**
     * This variant takes a Context and passes it straight through to WXLivePush.
     */
    void checkSupport(String appId, Context context, boolean disableShare, ICheckSupportCallback iCheckSupportCallback);

    void enableStartChannelLive(boolean enable);

    void setInnerAudioFlag(int flag);

    void setInnerAudioFlagHw(int flag);

    void enableInnerAudioCapture(boolean enable);

    void authorizeInnerAudio(boolean flag);

    void setLiveUrl(String url);

    void setMediaFormat(int width, int height, int sampleRate, int channel, int constant, float speed);

    String getServerConfigInfo();

}
