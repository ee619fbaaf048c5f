/*
 * Registers SlugSDKVideo with Hippy under the component name SlugSDKVideo and bridges script to
 * it. createViewImpl builds the view from the Hippy context and the Activity behind it, and the
 * annotated setters forward the src, vid and title props. dispatchFunction maps releasePlayer to
 * destroy and switchVid to switchVid. Each forward is wrapped in a try so failures are logged, not
 * thrown, and a view whose construction threw is returned as null.
 */
package com.tencent.slugsdk.hippy.view;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.slugsdk.util.SlugLog;

@HippyController(name = "SlugSDKVideo")
public class SlugSDKVideoController extends HippyViewController<SlugSDKVideo> {
    private final String TAG = "SlugSDKVideoController";
    /**
     * This is a field, not a local, so a context that does not unwrap to an Activity keeps the
     * value from an earlier call, or null. A null Activity makes the SlugSDKVideo constructor skip
     * most of its setup.
     */
    private Activity activity;

    @Override
    protected SlugSDKVideo createViewImpl(Context context) {
        SlugSDKVideo view = null;
        try {
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl");
            if (context instanceof HippyInstanceContext) {
                HippyInstanceContext hippyContext = (HippyInstanceContext) context;
                if (hippyContext.getBaseContext() instanceof Activity) {
                    activity = (Activity) hippyContext.getBaseContext();
                } else {
                    SlugLog.e(TAG, "hippyContext is not activity");
                }
            } else {
                SlugLog.e(TAG, "context is not hippyContext");
            }
            SlugLog.i(TAG, "start SlugSDKVideo createViewImpl activity:" + activity);
            // The SlugSDKVideo constructor catches its own failures, so a view is still returned
            // here when setup inside it failed.
            view = new SlugSDKVideo(context, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return view;
    }

    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKVideo slugSDKVideo, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            slugSDKVideo.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKVideo slugSDKVideo, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            slugSDKVideo.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKVideo slugSDKVideo, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            // The view converts the title with unicodeToString before storing it.
            slugSDKVideo.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Default dispatch runs first. Unknown function names are only logged.
     */
    @Override
    public void dispatchFunction(SlugSDKVideo view, String functionName, HippyArray params) {
        super.dispatchFunction(view, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:" + functionName);
            // A null params throws here, before the switch, and is only logged.
            SlugLog.i(TAG, "params0:" + params.toString());
            switch (functionName) {
                case "releasePlayer":
                    // destroy releases the player and unregisters the view's broadcast receiver,
                    // but leaves the view attached with its player field set.
                    view.destroy();
                    break;
                case "switchVid":
                    // Fewer than two entries ends the call here. For example, ["v1"] has size 1
                    // and is rejected, while ["v1", "Title"] calls switchVid("v1", "Title"). The
                    // vid itself is not checked for emptiness.
                    if (params.size() < 2) {
                        SlugLog.e(TAG, "switchVid params error");
                        return;
                    }
                    String vidTemp = params.getString(0);
                    String titleTemp = params.getString(1);
                    view.switchVid(vidTemp, titleTemp);
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
