// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): the registration's answer.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
