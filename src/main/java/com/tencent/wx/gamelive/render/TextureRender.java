/*
 * Bridges Java to the native capture library. The static block loads it once, when the class is
 * first used. The instance natives drive drawing, starting, pausing, resuming, stopping and
 * releasing a capture with encoding and optional MP4 recording. The private methods hand encoder
 * surfaces, frame-ready notices and error codes to WXLivePush's shared instance. The renderer name
 * is kept in one static field shared by all instances.
 */
package com.tencent.wx.gamelive.render;

import android.view.Surface;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;

public class TextureRender {

    private static final String TAG = "WXGameLive.TextureRender";
    /**
     * Static, so every instance shares it; it stays null until setRenderer runs, and getRenderer
     * turns null into an empty string.
     */
    private static String mRenderer;

    static {
        System.loadLibrary("nativeCapture");
    }

    public interface StopListener {
        void onStopEnd();
    }

    public static native String getVersion();

    public static void setRenderer(String renderer) {
        mRenderer = renderer;
    }

    public static String getRenderer() {
        String renderer = mRenderer;
        return renderer == null ? "" : renderer;
    }

    private void onFrameAvailableSoon() {
        WXLivePush.sharedInstance().onFrameAvailableSoon();
    }

    /**
     * Width and height pass through unchanged; the returned Surface comes from WXLivePush, so its
     * sizing follows that code.
     */
    private Surface prepareEncoderInputSurface(int width, int height) {
        return WXLivePush.sharedInstance().prepareEncoderInputSurface(width, height);
    }

    private void onErrorEvent(int errCode) {
        WXLivePush.sharedInstance().onErrorReport(errCode);
        Log.e(TAG, "TextureRender onErrorEvent errCode : %d ", errCode);
    }

    public native void onDraw();

    /**
     * 开始录制
     *
     * @param sourceWidth       输入传的宽
     * @param sourceHeight      输入传的高
     * @param encodeWidth       最终输出的宽
     * @param encoderHeight     最终输出的高
     * @param fps               录制的FPS
     * @param hwSupportAudio    是否支持语音传的boolean变量
     * @param mp4SavePath       录制视频存放地址
     */
    public native int start(int sourceWidth, int sourceHeight, int encodeWidth, int encoderHeight, int fps, boolean hwSupportAudio, boolean recordType, String mp4SavePath);

    public native void stop(StopListener stopListener);

    public native void triggeringAwesomeMoment();

    public native boolean changeBitrate(int bitrate);

    public native void markEvent(String tag, int mainIndex, int subIndex);

    public native void setAvClipNative(long dispatchTime);

    public native boolean forceKeyframe();

    public native void release();

    public native void pause();

    public native void resume();

    public native void startRecording(int fps, String outRecordingPath);

    public native void stopRecording();
}
