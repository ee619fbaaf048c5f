/*
 * Exposes a webview component to Hippy under the name SlugSDKWebview. Hippy calls createViewImpl
 * to build each view, setUrl when the url prop changes, and the dispatchFunction overloads for
 * named calls. Every call goes to either the newest or the stable webview of the view, chosen by
 * the newVersion flag. The promise overload sends answers back to the script side, and the plain
 * overload only issues commands.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.smtt.sdk.ValueCallback;

@HippyController(name = "SlugSDKWebview")
public class SlugSDKWebviewController extends HippyViewController<SlugSDKWebview> {
    private final String TAG = "SlugSDKWebviewController";
    private Activity activity;
    /**
     * Starts true and is overwritten from SlugConfig on each createViewImpl. It is shared by every
     * view this controller made, so it holds the value from the most recent read.
     */
    private boolean newVersion = true;
    @Override
    protected SlugSDKWebview createViewImpl(Context context) {
        try {
            newVersion = SlugConfig.getInstance().isNewVersionSDK();

            // The activity is stored only when the Hippy context wraps an Activity. Otherwise the
            // field keeps what an earlier call stored, which is null on the first call, and the
            // view receives that value.
            if (context instanceof HippyInstanceContext) {
                HippyInstanceContext hippyContext = (HippyInstanceContext) context;
                if(hippyContext.getBaseContext() instanceof Activity){
                    this.activity = (Activity) hippyContext.getBaseContext();
                }else{
                    SlugLog.e(TAG, "hippyContext is not activity");
                }
            }else{
                SlugLog.e(TAG, "context is not hippyContext");
            }
            SlugLog.i(TAG, "start createViewImpl, activity:"+this.activity);
            //自定义view
            return new SlugSDKWebview(context, this.activity);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        // Reached only when something above threw, so Hippy gets null for this node.
        return null;
    }

    @HippyControllerProps(name = "url", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setUrl(SlugSDKWebview webView, String url) {
        try{
            SlugLog.i(TAG, "start setUrl:"+url);
            if(newVersion){
                webView.getNewestWebView().loadUrl(url);
            }else{
                webView.getStableWebView().loadUrl(url);
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }
    @Override
    public void dispatchFunction(SlugSDKWebview view, String functionName, HippyArray params) {
        // The base class runs first. Only loadUrl, which takes its URL from the first param, and
        // goBack are handled here; any other name matches no case and does nothing.
        super.dispatchFunction(view,functionName,params);
        try{
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:"+functionName);
            SlugLog.i(TAG, "params0:"+params.toString());
            switch (functionName) {
                case "loadUrl":
                    String url = params.getString(0);
                    if(newVersion){
                        view.getNewestWebView().loadUrl(url);
                    }else{
                        view.getStableWebView().loadUrl(url);
                    }
                    break;
                case "goBack":
                    if(newVersion){
                        if(view.getNewestWebView().canGoBack()){
                            view.getNewestWebView().goBack();
                        }else{
                            SlugLog.i(TAG, "newest webview goBack , no history");
                        }
                    }else{
                        if(view.getStableWebView().canGoBack()){
                            view.getStableWebView().goBack();
                        }else{
                            SlugLog.i(TAG, "stable webview goBack , no history");
                        }
                    }
                    break;
            }
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void dispatchFunction(SlugSDKWebview view, String functionName, HippyArray params, final Promise promise) {
        // Unlike the plain overload, this body has no try block. A null promise ends the call
        // after logging, because every case answers through the promise.
        super.dispatchFunction(view, functionName, params, promise);
        SlugLog.i(TAG, "start dispatchFunction");
        SlugLog.i(TAG, "dispatchFunction functionName:"+functionName);
        SlugLog.i(TAG, "dispatchFunction params:"+params.toString());

        if(promise == null){
            SlugLog.i(TAG, "dispatchFunction promise is null");
            return;
        }
        switch (functionName) {
            case "canGoBack":
                boolean ret = false;
                if(newVersion){
                    ret = view.getNewestWebView().canGoBack();
                }else{
                    ret = view.getStableWebView().canGoBack();
                }
                // The answer is a string rather than a boolean: a webview with history resolves
                // "1", and one without resolves "0".
                String canNewestReturn = "0";
                if(ret){
                    canNewestReturn = "1";
                }
                promise.resolve(canNewestReturn);
                break;
            case "evaluateJavaScript":
                // The script is prefixed with javascript: before it runs. The promise resolves
                // later, in the webview callback, so this case returns before the value arrives.
                String scriptValue = params.getString(0);
                if(newVersion){
                    view.getNewestWebView().evaluateJavascript("javascript:" + scriptValue, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            promise.resolve(value);
                        }
                    });
                }else{
                    view.getStableWebView().evaluateJavascript("javascript:" + scriptValue, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            promise.resolve(value);
                        }
                    });
                }
                break;
            default:
                // Unknown names still resolve, with the integer 0, so the caller's promise does
                // not stay pending.
                promise.resolve(0);
                break;
        }
    }
}
