/*
 * Contract for driving the live-streaming component from the host app. It covers registering an
 * IlinkLiveCallback and initializing with directories, local id, mode, config path, log level and
 * app id. It also feeds Android permission and activity results back in and manages login. The
 * rest pushes encoded or raw media, tunes audio and video settings, controls Xlog and Zlog
 * logging, issues Finder requests and attaches WebViews.
 */
package com.tencent.ilinklive;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.nio.ByteBuffer;

public interface IlinkLiveInterface {

    /**
     * Interface fields are implicitly public static final, so these are the constants 0 and 1 even
     * without those modifiers.
     */
    static int INSIDE_PUBLISH_MODE = 0;
    static int OUTSIDE_PUBLISH_MODE = 1;

    public void setCallback(IlinkLiveCallback callback);

    public void initLive(Context context, String baseDir, String serPath,
                         int localId, int mode, String configPath,
                         int logLevel, long iLinkAppId);

    public void initLiveWithDebug(Context context, String baseDir, String serPath,
                         int localId, int mode, String configPath,
                         int logLevel, long iLinkAppId);
    public void uninitLive();
    /**
     * These pass the host's Android results in, answering
     * IlinkLiveCallback.onStartActivityForResult and onRequestPermission.
     */
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data);
    public void onReceiveRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void appWillEnterForeground();
    public boolean canAutoLogin();
    public void autoLogin();
    public void logout();
    public boolean isLogined();

    /**
     * Reply to IlinkLiveCallback.requireAuthorize, whose long authId fits authorizeId here.
     */
    public void authorizeFinish(long authorizeId, int result, byte[] data);

    /**
     * There are four media entry points. They take encoded H.264 video with a header flag and a
     * pts_msec timestamp, encoded AAC audio, and raw PCM audio. The fourth takes raw RGBA frames
     * with size, mirroring and orientation.
     */
    public void sendH264VideoData(ByteBuffer buffer, boolean hadHead, long pts_msec);
    public void sendAACAudioData(ByteBuffer buffer);
    public void sendPCMAudioData(ByteBuffer buffer);
    public void sendRGBAVideoData(ByteBuffer buffer, int width, int height,
                                  boolean isMirror, int orientation);

    public void setAudioSampleRate(int sampleRate);
    public void setVideoMaxBitrate(int maxBitrate);

    /**
     * Two logging back ends: Xlog takes a Context and offers flush and upload, while Zlog takes a
     * level.
     */
    public void initXlog(Context context, String dir, boolean openAsync);
    public void uninitXlog();
    public void flushXlog();
    /**
     * IlinkLiveCallback.onUploadLogComplete carries an int code for log uploads.
     */
    public void uploadLogfiles(int mode, int num);

    public void initZlog(String dir, boolean openAsync, int level);
    public void uninitZlog();

    public void thirdAppLogin(byte[] thirdAuth);

    public void finderUserPage(long returnAuthId, String jsonData);
    public void finderGetCommentDetail(long returnAuthId, String jsonData);

    public void setExtraSetting(String strSetting);

    public long getIlinkAppSessionIdent();

    /**
     * authId here is an int, while the other ids in this interface are long.
     */
    public void addLiveWebView(WebView webview, String url, int authId);
    public void removeLiveWebView(WebView webview);
    public void loadLiveWebView(WebView webview, String url);
}
