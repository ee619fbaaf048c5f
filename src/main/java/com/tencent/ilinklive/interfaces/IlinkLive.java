/*
 * Java front end to a native live-streaming library: each public method forwards its arguments
 * unchanged to a native method of the same shape and returns its result. IlinkliveInstance drives
 * it in order: construct with an app id, call init, send media, then unInit and onDestroy. Login,
 * Finder, upload and JavaScript-bridge requests take a caller-chosen authId. The nested Callback,
 * registered through setCallback, declares completion methods that carry an authId, so replies can
 * be matched to requests.
 */
package com.tencent.ilinklive.interfaces;

import java.nio.ByteBuffer;

public class IlinkLive {
    /**
     * No Java code here sets these except the reset to 0 in onDestroy. JNI code can read and write
     * private fields, so any other value they hold comes from the native side.
     */
    private long nativeHandle = 0L;
    private long callbackHandle = 0L;

    /**
     * Implemented by the host and handed to native code through setCallback. Completion methods
     * carry the request's authId plus a result code. The methods named with Event carry no authId.
     */
    public static interface Callback {
        public void onAutoLoginComplete(long authId, int result);
        public void onLogoutComplete(long authId, int result);
        public void onThirdAppLoginComplete(long authId, int result);
        public void onUploadLogCompleteEvent(int result);
        public void onRequestUploadLogfilesEvent(byte[] data);
        public void onSendTransferRequestComplete(long authId, int result, String resultMsg);
        public void onFinderInitComplete(long authId, int result, String resultMsg);
        public void onFinderLivePrepareComplete(long authId, int result, String resultMsg);
        public void onFinderCreateLiveComplete(long authId, int result, String resultMsg);
        public void onFinderJoinLiveComplete(long authId, int result, String resultMsg);
        public void onFinderCloseLiveComplete(long authId, int result, String resultMsg);
        public void onFinderSetAnchorStatusComplete(long authId, int result, String resultMsg);
        public void onJsSendAppRequestComplete(long authId, int result, String resultMsg);
        public void onJsAutoLoginComplete(long authId, int result, String resultMsg);
        public void onJsLogoutComplete(long authId, int result, String resultMsg);
        public void onJsThirdAppLoginComplete(long authId, int result, String resultMsg);
        public void onRtmpStateNotifyEvent(int code);
        public void onRtmpUrlUpdateEvent(String url);
        public void onRtmpReportDataEvent(byte[] data);
        public void onAuthorizationExpiredEvent();
        public void onVideoEncodeAdjustEvent(byte[] data);
        public void onVideoBitrateAdjustEvent(int bitrate);
        public void onLiveStartEvent();
        public void onLiveStopEvent();
        /**
         * Reported under uploadMediaFile's authId, alongside onUploadMediaFileComplete, which
         * gives the final error code and an id string.
         */
        public void onUploadMediaFileProgress(long authId, int errCode, long uin, long fileType);
        public void onUploadMediaFileComplete(long authId, int errCode, String msID);
        public void onFinderGetCommentDetailComplete(long authId, String resultMsg);
        public void onFinderUserPageComplete(long authId, String resultMsg);
    }

    /**
     * One name is overloaded to create by numeric user id, or by app id, log directory and level.
     * A native method links only once the library implementing it is loaded into the process;
     * until then any call throws UnsatisfiedLinkError.
     */
    private native void jniCreateIlinkLive(long userId);

    private native void jniCreateIlinkLive(String appId, String logDir, int level);

    private native void jniSetCallback(Object callback);

    /**
     * Unlike the other native methods, these two are public, so callers can start or stop this
     * logging directly without a wrapper.
     */
    public native void jniInitZlog(String logDir, boolean openAsync, final int logLevel);

    public native void jniUninitZlog();

    private native void jniDestroyIlinkLive();

    private native void jniInit(String serAddr, int type, int env, boolean mhEnabled,
                                final int logLevel, long iLinkAppId);

    private native void jniUnInit();

    private native void jniAppWillEnterForeground();

    private native void jniAutoLogin(long authId, byte[] authParam);

    private native void jniThirdAppLogin(long authId, byte[] authParam, int channel);

    private native void jniLogout(long authId);

    private native void jniCancelAllTask();

    private native byte[] jniGetUserInfo();

    private native void jniFinderInit(long authId, int fatherTab);

    private native void jniFinderLivePrepare(long authId, int liveType, String jsonData);

    private native void jniFinderCreateLive(long authId, int liveId, String jsonData);

    private native void jniFinderJoinLive(long authId, int liveId, String jsonData);

    private native void jniFinderCloseLive(long authId, int liveId, String jsonData);

    private native void jniFinderSetAnchorStatus(long authId, int anchorStatus, String jsonData);

    private native void jniSendTransferRequest(long authId, int cmdId, String jsonData);

    private native byte[] jniGetJsBridgeData(int type);

    private native void jniSendAudioData(ByteBuffer buffer);

    private native void jniSendVideoData(ByteBuffer buffer, int width, int height);

    private native void jniSendRGBAVideoData(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation);

    private native void jniSendAACAudioData(ByteBuffer buffer);

    private native void jniSendH264VideoData(ByteBuffer buffer, boolean hadHead, long pts_msec);

    private native boolean jniCanAutoLogin();

    private native void jniUploadMediaFile(long authId, int fileType, String fileName);

    private native void jniCancelUploadMediaFile(long authId);

    private native byte[] jniGetGLFragmentData();

    private native byte[] jniGetGLVertexData();

    private native void jniUploadLogfiles(int request_flag, int time_interval);

    private native byte[] jniRGBAToYUV(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation);

    private native byte[] jniRGBAToNV12(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation);

    private native void jniSendNV12VideoData(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation, boolean hadHead);

    private native void jniChangePublishMode(int publishMode);

    private native void jniSetAudioSampleRate(int sampleRate);

    private native void jniSetVideoMaxBitrate(int bitRate);

    private native boolean jniIsLogined();

    private native void jniJsAutoLogin(long authId, int cookie_len);

    private native void jniJsThirdAppLogin(long authId, int type, byte[] authParam, int channel);

    private native void jniJsLogout(long authId, int type);

    private native void jniJsSendAppRequest(long authId, int channel, String strjsonDat);

    private native void jniUseGameLiveApi(boolean enableGameLive);

    private native void jniUseVRLiveMode(boolean enableVRLive);

    private native void jniSetExtraSetting(String strSetting);

    private native void jniFinderGetCommentDetail(long authId, String jsonData);

    private native void jniFinderUserPage(long authId, String jsonData);

    private native void jniUpdateH5Url(String h5Url);

    private native long jniGetIlinkAppSessionIdent();



    /**
     * Makes no native call, unlike the other two constructors.
     */
    public IlinkLive() {
    }

    public IlinkLive(long userId) {
        jniCreateIlinkLive(userId);
    }

    /**
     * IlinkliveInstance uses this form, passing its configPath as logDir and 0 as level.
     */
    public IlinkLive(String appId, String logDir, int level) {
        jniCreateIlinkLive(appId, logDir, level);
    }

    public void setCallback(Callback callback) {
        jniSetCallback(callback);
    }

    /**
     * The Java-side handle fields are cleared after the native destroy. IlinkliveInstance calls
     * unInit before this.
     */
    public void onDestroy() {
        jniDestroyIlinkLive();
        nativeHandle = 0L;
        callbackHandle = 0L;
    }

    public void init(String serAddr, int type, int env, boolean mhEnabled,
                     final int logLevel, long iLinkAppId) {
        jniInit(serAddr, type, env, mhEnabled, logLevel, iLinkAppId);
    }

    public void unInit() {
        jniUnInit();
    }

    public void cancelAllTask() {
        jniCancelAllTask();
    }

    public byte[] getUserInfo() {
        return jniGetUserInfo();
    }

    public void appWillEnterForeground() {
        jniAppWillEnterForeground();
    }

    public void autoLogin(long authId, byte[] authParam) {
        jniAutoLogin(authId, authParam);
    }

    public void thirdAppLogin(long authId, byte[] authParam, int channel) {
        jniThirdAppLogin(authId, authParam, channel);
    }

    public void logout(long authId) {
        jniLogout(authId);
    }

    /**
     * finderTag is passed on as the native fatherTab argument.
     */
    public void finderInit(long authId, int finderTag) {
        jniFinderInit(authId, finderTag);
    }
    public void finderLivePrepare(long authId, int liveType, String jsonData) {
        jniFinderLivePrepare(authId, liveType, jsonData);
    }
    /**
     * In this and the next two methods, finderTag goes to the native liveId parameter.
     */
    public void finderCreateLive(long authId, int finderTag, String jsonData) {
        jniFinderCreateLive(authId, finderTag, jsonData);
    }
    public void finderJoinLive(long authId, int finderTag, String jsonData) {
        jniFinderJoinLive(authId, finderTag, jsonData);
    }
    public void finderCloseLive(long authId, int finderTag, String jsonData) {
        jniFinderCloseLive(authId, finderTag, jsonData);
    }
    /**
     * Here finderTag becomes the native anchorStatus, and in sendTransferRequest below it becomes
     * cmdId.
     */
    public void finderSetAnchorStatus(long authId, int finderTag, String jsonData) {
        jniFinderSetAnchorStatus(authId, finderTag, jsonData);
    }
    public void sendTransferRequest(long authId, int finderTag, String jsonData) {
        jniSendTransferRequest(authId, finderTag, jsonData);
    }

    public byte[] getJsBridgeData(int type) {
        return jniGetJsBridgeData(type);
    }

    /**
     * The untyped audio path; IlinkliveInstance.SendPCMAudioData routes PCM buffers here.
     */
    public void sendAudioData(ByteBuffer buffer) {
        jniSendAudioData(buffer);
    }

    public void sendVideoData(ByteBuffer buffer, int width, int height) {
        jniSendVideoData(buffer, width, height);
    }

    public void sendRGBAVideoData(ByteBuffer buffer, int width, int height,
                                  boolean isMirror, int orientation) {
        jniSendRGBAVideoData(buffer, width,  height,  isMirror,  orientation);
    }

    public void sendAACAudioData(ByteBuffer buffer) {
        jniSendAACAudioData(buffer);
    }

    public void sendH264VideoData(ByteBuffer buffer, boolean hadHead, long pts_msec) {
        jniSendH264VideoData( buffer, hadHead, pts_msec);
    }

    public boolean canAutoLogin() {
        return jniCanAutoLogin();
    }

    public void uploadMediaFile(long authId, int type, String strFileName) {
        jniUploadMediaFile(authId, type, strFileName);
    }

    public void cancelUploadMediaFile(long authId) {
        jniCancelUploadMediaFile(authId);
    }

    public byte[] getGLFragmentData() {
        return jniGetGLFragmentData();
    }

    public byte[] getGLVertexData() {
        return jniGetGLVertexData();
    }

    public void uploadLogfiles(int request_flag, int time_interval) {
        jniUploadLogfiles(request_flag, time_interval);
    }

    /**
     * These two take the same arguments as sendRGBAVideoData but return a byte array instead of
     * sending the frame.
     */
    public byte[] rGBAToYUV(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation) {
        return jniRGBAToYUV(buffer, width,  height,  isMirror,  orientation);
    }

    public byte[] rGBAToNV12(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation) {
        return jniRGBAToNV12(buffer, width,  height,  isMirror,  orientation);
    }

    public void sendNV12VideoData(ByteBuffer buffer, int width, int height, boolean isMirror, int orientation, boolean hadHead) {
        jniSendNV12VideoData(buffer, width, height, isMirror, orientation, hadHead);
    }

    public void changePublishMode(int publishMode) {
        jniChangePublishMode( publishMode );
    }

    public void setAudioSampleRate(int sampleRate) {
        jniSetAudioSampleRate( sampleRate );
    }

    public void setVideoMaxBitrate(int bitRate) {
        jniSetVideoMaxBitrate( bitRate );
    }

    public boolean isLogined() {
        return jniIsLogined();
    }

    /**
     * These are the js-prefixed counterparts of the login calls. Callback has matching
     * onJsAutoLoginComplete, onJsThirdAppLoginComplete and onJsLogoutComplete methods that add a
     * message string.
     */
    public void jsAutoLogin(long authId, int cookie_len) {
        jniJsAutoLogin(authId, cookie_len);
    }

    public void jsThirdAppLogin(long authId, int type, byte[] authParam, int channel) {
        jniJsThirdAppLogin(authId, type, authParam, channel);
    }

    /**
     * The parameter named cookie_len is passed on as the native type argument.
     */
    public void jsLogout(long authId, int cookie_len) {
        jniJsLogout(authId, cookie_len);
    }

    public void jsSendAppRequest(long authId, int channel, String strjsonDat) {
        jniJsSendAppRequest(authId, channel, strjsonDat);
    }

    public void useGameLiveApi(boolean enableGameLive) {
        jniUseGameLiveApi( enableGameLive );
    }

    public void useVRLiveMode(boolean enableVRLive) {
        jniUseVRLiveMode( enableVRLive );
    }

    public void setExtraSetting(String strSetting) {
        jniSetExtraSetting( strSetting );
    }
    /**
     * Callback declares onFinderGetCommentDetailComplete and onFinderUserPageComplete, each taking
     * an authId and a message string.
     */
    public void finderGetCommentDetail(long authId, String jsonData) {
        jniFinderGetCommentDetail(authId, jsonData);
    }

    public void finderUserPage(long authId, String jsonData) {
        jniFinderUserPage(authId, jsonData);
    }

    public void updateH5Url(String h5Url) {
        jniUpdateH5Url(h5Url);
    }

    public long getIlinkAppSessionIdent() {
        return jniGetIlinkAppSessionIdent();
    }
}
