// Stand-in for the maker's web view library (not served): its value callback, handed on to
// android.webkit.WebView.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
