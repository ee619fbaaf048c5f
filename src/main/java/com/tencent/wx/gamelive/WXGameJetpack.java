/*
 * A stateless facade that game code calls for live streaming and highlight recording. Each method
 * forwards to the WXLivePush singleton or to static WxGameAwesome methods, in some cases after
 * translating arguments. The string-keyed runtime calls are the only place with real dispatch:
 * getRuntimeInfo and setRuntimeValue match known keys, convert string values into booleans or
 * integers, and log any key they do not recognise.
 */
package com.tencent.wx.gamelive;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.base.WXGameDataCenter;
import com.tencent.wx.gamelive.event.ICheckSupportCallback;
import com.tencent.wx.gamelive.event.ILiveEventDelegate;

import java.nio.ByteBuffer;

/**
 * The class has no instance fields, so every instance drives the same shared singleton state.
 */
public class WXGameJetpack implements WXGameJetpackInterface, WXLivePushInterface, WxAwesomeInterface {
  // pcm音频的格式
  public static final int AUDIO_FORMAT_S16 = 0x1;
  public static final int AUDIO_FORMAT_S16P = 0x2;
  public static final int AUDIO_FORMAT_F32 = 0x3;
  public static final int AUDIO_FORMAT_F32P = 0x4;

  public static final int RenderApi_OpenGLES2 = 0x01;
  public static final int RenderApi_OpenGLES3 = 0x02;
  public static final int RenderApi_Vulkan = 0x03;
  public static final int RenderApi_Metal = 0x04;

  private static final String TAG = "WXGameLive.WXGameJetpack";


  @Override
  public void init(String appId, String appToken, String sDeviceID) {
    WXLivePush.sharedInstance().init(appId, appToken, sDeviceID);
  }

  @Override
  public String getVersion() {
    return WXGameDataCenter.getInstance().getSdkVersion();
  }


  @Override
  public void postGameMessage(String data, int type) {
    // type 1 targets the activity web view, and every other value, including 0, goes to invokeJs.
    if (type == 1) {
      WXLivePush.sharedInstance().invokeActivityWebViewJs(data);
    } else {
      WXLivePush.sharedInstance().invokeJs(data);
    }
  }

  @Override
  public void sendGamePcm(
      ByteBuffer pcmData, int trackID, int timeStamp, int dataSize, int channelCount) {
    // Arguments are forwarded positionally, so their order has to match WXLivePush.sendGamePcm.
    WXLivePush.sharedInstance().sendGamePcm(pcmData, trackID, timeStamp, dataSize, channelCount);
  }

  @Override
  public void sendVoicePcm(ByteBuffer pcmData, int sampleRate, int channel, int iFormat) {
    // Voice PCM goes to sendRecordPcm, while team voice below goes to sendRemotePcm; both take the
    // same four parameters.
    WXLivePush.sharedInstance().sendRecordPcm(pcmData, sampleRate, channel, iFormat);
  }

  @Override
  public void sendTeamVoicePcm(ByteBuffer pcmData, int sampleRate, int channel, int iFormat) {
    WXLivePush.sharedInstance().sendRemotePcm(pcmData, sampleRate, channel, iFormat);
  }


  @Override
  public void enableVulkan(boolean isEnable) {
      WXLivePush.sharedInstance().enableVulkan(isEnable);
  }

  @Override
  public void unInit() {
    WXLivePush.sharedInstance().unInit();
  }

  @Override
  public void setLiveEventDelegate(ILiveEventDelegate delegate) {
    WXLivePush.sharedInstance().setLiveEventDelegate(delegate);
  }

  @Override
  public void loadLiveWidget() {
    WXLivePush.sharedInstance().loadLiveWidget();
  }

  @Override
  public void loadLiveActivity(int x, int y, int width, int height) {
    WXLivePush.sharedInstance().loadLiveActivity(x, y, width, height);
  }

  @Override
  public void preloadActivity() {
    WXLivePush.sharedInstance().preloadActivity();
  }

  @Override
  public void showActivity(int x, int y, int width, int height) {
    WXLivePush.sharedInstance().showActivity(x, y, width, height);
  }

  @Override
  public void hideActivity() {
    WXLivePush.sharedInstance().hideActivity();
  }

  @Override
  public void closeActivity() {
    WXLivePush.sharedInstance().closeActivity();
  }

  @Override
  public String getRuntimeInfo(String key) {
      // Only two keys are understood here. The recording flag is "1" exactly while WXLivePush is
      // in LIVE_STATE_RECORDING, and "0" in every other state.
      if(TextUtils.equals(key,"isAwesomeRecording")){
          if(WXLivePush.sharedInstance().getState() == WXLivePush.LiveState.LIVE_STATE_RECORDING){
            return "1";
          }
          return "0";
      }else if(TextUtils.equals(key,"getLiveServerConfig")){
          return WXLivePush.sharedInstance().getServerConfigInfo();
      }

      // Unknown keys are logged and answered with an empty string, never null.
      Log.e(TAG,"getRuntimeInfo unSupport key : %s",key);

      return "";
  }

  @Override
  public void setRuntimeValue(String data, String key) {
      // The parameter order is value first and key second.
      Log.i(TAG,"setRuntimeValue  key: " + key + "  value:" + data);

      if(TextUtils.equals("setLiveUrl",key)){
          WXLivePush.sharedInstance().setLiveUrl(data);
      }else if(TextUtils.equals(key, "enableAwesomeAutoTest")){
          // Only the exact string "1" enables auto test; any other value disables it.
          WxGameAwesome.setAwesomeAutoTest(TextUtils.equals(data, "1"));
      }
      else if (TextUtils.equals("enable_sys_screen_record", key)) {
        // Only the exact string "false" disables screen recording; "0" or any other text enables
        // it.
        if(data.equals("false")) {
          WXLivePush.sharedInstance().enableSysScreenRecord(false);
        } else {
          WXLivePush.sharedInstance().enableSysScreenRecord(true);
        }
      } else if (TextUtils.equals("enable_sys_audio_record", key)) {
        // This uses the same rule as screen recording: only "false" turns system audio recording
        // off.
        if(data.equals("false")) {
          WXLivePush.sharedInstance().enableSysAudioRecord(false);
        } else {
          WXLivePush.sharedInstance().enableSysAudioRecord(true);
        }
      }
      else if (TextUtils.equals("setSegmentBeforeSec", key)) {
        // Integer.parseInt throws NumberFormatException on non-numeric data, and it is not caught
        // here. The value is negated before it is stored, so "5" becomes a pre-offset of -5.
        int before = Integer.parseInt(data);
            Log.i(TAG,"setRuntimeValue setSegmentBeforeSec value = %d",before);
        WXGameDataCenter.getInstance().setDefaultRecordPreOffsetSec(-before);
      }else if (TextUtils.equals("setSegmentAfterSec", key)) {
            int after = Integer.parseInt(data);
            Log.i(TAG,"setRuntimeValue setSegmentAfterSec value = %d",after);
            // The after value is stored with its sign unchanged, so "3" gives 3.
            WXGameDataCenter.getInstance().setDefaultRecordPostOffsetSec(after);
        }
      else if (TextUtils.equals("setLiveUrl", key)) {
          Log.i(TAG,"setRuntimeValue setLiveUrl: "+data);
          WXLivePush.sharedInstance().setLiveUrl(data);
      }
      else{
          Log.e(TAG,"setRuntimeValue unSupport key : %s",key);
      }
  }

  @Override
  public void authorizeFinish(int errorCode, byte[] data) {
    WXLivePush.sharedInstance().authorizeFinish(errorCode,data);
  }

  @Override
  public void onMessageFromWeChat(String data) {
    WXLivePush.sharedInstance().onMessageFromWeChat(data);
  }

  @Override
  public boolean isActivityWidgetExisted() {
    return WXLivePush.sharedInstance().isActivityWidgetExisted();
  }

  @Override
  public boolean isWidgetExisted() {
    return WXLivePush.sharedInstance().isWidgetExisted();
  }

  @Override
  public void checkSupport(String s, int i, boolean b, ICheckSupportCallback iCheckSupportCallback) {
    WXLivePush.sharedInstance().checkSupport(s,i,b,iCheckSupportCallback);
  }

  @Override
  public void checkSupport(String s, boolean b, ICheckSupportCallback iCheckSupportCallback) {
    // This overload has no int argument and passes 0 for it.
    WXLivePush.sharedInstance().checkSupport(s,0,b,iCheckSupportCallback);
  }

  @Override
  public void checkSupport(String appId, Context context, boolean disableShare, ICheckSupportCallback iCheckSupportCallback) {
    WXLivePush.sharedInstance().checkSupport(appId,context,disableShare, iCheckSupportCallback);
  }

  @Override
  public void recordGameEvent(int event, String message) {
      WxGameAwesome.recordAwesomeGameEvent(event,message);
  }

  @Override
  public void checkAwesomeSupport(String appId, boolean disableShare, ICheckSupportCallback callback) {
    // 0 is passed for the int argument, as in the short checkSupport overload.
    WxGameAwesome.checkAwesomeSupport(appId,0,disableShare,callback);
  }

  @Override
  public void startRecording(String extraInfo, boolean isRealtime) {
    // The third argument is fixed at false on this path.
    WxGameAwesome.startRecording(extraInfo, isRealtime,false);
  }

  @Override
  public void stopRecording(String extraInfo) {
    WxGameAwesome.stopRecording(extraInfo);
  }

  @Override
  public void enableStartChannelLive(boolean enable) {
    WXLivePush.sharedInstance().enableStartChannelLive(enable);
  }


  @Override
  public void setInnerAudioFlag(int flag) {
    WXLivePush.sharedInstance().setInnerAudioFlag(flag);
  }

    @Override
    public void setInnerAudioFlagHw(int flag) {
        WXLivePush.sharedInstance().setInnerAudioFlagHw(flag);
    }

    @Override
  public void enableInnerAudioCapture(boolean enable) {
      WXLivePush.sharedInstance().enableInnerAudioCapture(enable);
  }

  @Override
  public void authorizeInnerAudio(boolean flag) {
    WXLivePush.sharedInstance().authorizeInnerAudio(flag);
  }


  @Override
  public void setLiveUrl(String url) {
    WXLivePush.sharedInstance().setLiveUrl(url);
  }

    @Override
    public void setMediaFormat(int width, int height, int sampleRate, int channel, int constant, float speed) {
        WXLivePush.sharedInstance().setMediaFormat(width, height, sampleRate, channel, constant, speed);
    }

    @Override
  public String getServerConfigInfo() {
      return WXLivePush.sharedInstance().getServerConfigInfo();
  }


  @Override
  public void interruptRecording(String extraInfo) {
    // Interrupts are routed to onAwesomeRecordingInterrupt, which is separate from stopRecording.
    WxGameAwesome.onAwesomeRecordingInterrupt(extraInfo);
  }

}
