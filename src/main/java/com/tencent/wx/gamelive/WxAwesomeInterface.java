/*
 * Package-private recording contract that WXGameJetpack implements by forwarding each call to
 * static WxGameAwesome methods.
 */
package com.tencent.wx.gamelive;

import com.tencent.wx.gamelive.event.ICheckSupportCallback;

interface WxAwesomeInterface {

    void checkAwesomeSupport(String s, boolean disableShare,
                             ICheckSupportCallback iCheckSupportCallback);

    void startRecording(String extraInfo, boolean realTime);

    void stopRecording(String extraInfo);

    void interruptRecording(String extraInfo);

    void recordGameEvent(int event, String extraInfo);
}
