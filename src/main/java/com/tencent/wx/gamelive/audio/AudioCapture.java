/*
 * Bridges Java to a native audio engine. The native methods start, pause, resume and stop capture
 * into a file path, and they feed voice, team-voice and game PCM buffers into the engine. The Java
 * code here prepares model files for preprocessing and relays JSON notifications to the JS layer
 * through WXLivePush.
 */
package com.tencent.wx.gamelive.audio;

import android.content.Context;

import com.tencent.wx.gamelive.WXLivePush;
import com.tencent.wx.gamelive.util.AssetUtils;

import java.io.File;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioCapture {
	private static final String MODEL_DIR = "audioProc";
	public native void startCapture(String amrFile);
	public native void stopCapture();
	public native void pauseCapture();
	public native void resumeCapture();
	public native void enableWwiseAudio(boolean flag);
	public native void enableVocalEnhance(boolean on);
	public native void enablePreproc(int flag, String modueDir);
	public native void setSampleRate(int sampleRate);
	public native void sendVoicePcm(ByteBuffer audioBuffer, int len, int sampleRate, int channel);
	public native void sendTeamVoicePcm(ByteBuffer audioBuffer, int len, int sampleRate, int channel);
	public native void sendGamePcm(ByteBuffer audioBuffer, int len, int sampleRate, int channel, int source);
	public native int enableVoiceAudio(String resuserid, boolean isTeam, String selfuserid);
	public native void disableVoiceAudio();
	public native void setGameMixFactor(float p);
	/**
	 * Copies the asset directory into the cache before calling enablePreproc, so the directory
	 * path given to native code already holds its files. The path is built from the same directory
	 * name used for the copy.
	 */
	public void enablePreprocess(Context context, int flag) {
		String moduleDir = context.getCacheDir().getAbsolutePath() + File.separator + MODEL_DIR;
		AssetUtils.copyAssetDirToCache(context, MODEL_DIR);
		enablePreproc(flag, moduleDir);
	}

	/**
	 * 监听GVoice 用户部分消息，并转发给 JS
	 *  回调json格式如下：
	 *  {
	 *      "type" : "gvoice_notify",
	 *      "gvoice_info" : object		//由 gvoiceInfo 解析出的json
	 *  }
	 */
	private void onGVoiceInfoCallback(String gvoiceInfo) {
	    // A null string sends nothing to JS.
	    if (gvoiceInfo == null) {
	        return;
        }

	    JSONObject json = new JSONObject();
	    try {
            JSONObject gvoiceInfoJson = new JSONObject(gvoiceInfo);
            json.put("type", "gvoice_notify");
            json.put("gvoice_info", gvoiceInfoJson);
        } catch (JSONException e) {
	        e.printStackTrace();
	        return;
        }

        WXLivePush.sharedInstance().invokeJs(json.toString());
    }
}
