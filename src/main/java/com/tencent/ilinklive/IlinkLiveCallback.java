/*
 * Contract a host implements to hear from the live-streaming component. Through it the component
 * asks the host for permissions, activity launches and authorization. It also reports camera,
 * encoder, RTMP, live, login, Finder and WebView events, with results given as codes or strings.
 */
package com.tencent.ilinklive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface IlinkLiveCallback {

    // audio capturer extend protocal
    void onRequestPermission(String[] permissions, int requestCode);
    /**
     * These two hand Android permission and activity requests to the host. IlinkLiveInterface
     * takes the outcomes back through onReceiveRequestPermissionsResult and
     * onReceiveActivityResult, whose requestCode parameters match these.
     */
    void onStartActivityForResult(Intent intent, int requestCode);

    // about camera
    void onSwitchToFrontCamera();
    void onSwitchToBackCamera();

    // about encoder
    void onSwitchToHardwareCamera();
    void onVideoEncodeAdjustEvent(String url);
    void onVideoBitrateAdjustEvent(int  currentBps);

    // about log
    void onUploadLogComplete(int code);

    // about rtmp
    void onLiveRtmpUrlUpdate(String url);
    void onRtmpStateNotifyEvent(int errcode);
    void onRtmpReportDataEvent(String reportData);

    // about live
    void onPublishStop();
    void onLiveStart();
    void onLiveStop();

    // about login
    void onAuthorizationExpiredEvent();
    /**
     * IlinkLiveInterface.authorizeFinish takes a long id, a result code and data, matching this
     * request's long authId. onLoginComplete below reports its authId as a String instead.
     */
    void requireAuthorize(long authId);
    void onLoginComplete(int errcode, int errtype, String authId);
    void onLogoutComplete();

    // about finder
    void onFinderUserPageComplete(long errcode, String response);
    /**
     * Both Finder results give a long error code and the raw response text.
     */
    void onFinderGetCommentDetailComplete(long errcode, String response);

    // about  webview
    void onRequestHideWebView(WebView view);
    void onRequestCloseWebView(WebView view);
    void onWebViewPageStarted(WebView view, String url, Bitmap favIcon);
    void onWebViewPageFinished(WebView view);
    void onShouldInterceptRequest(WebView view, WebResourceRequest request);
}
