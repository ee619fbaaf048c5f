/*
 * Exposes a SlugSDKMediaplayer view to Hippy under the component name SlugSDKVideo. Hippy calls
 * createViewImpl to build the view, then calls the annotated setters as the src, vid and title
 * props arrive. Calls made from script come in through dispatchFunction. Each step forwards to the
 * matching SlugSDKMediaplayer method inside its own try block, so an exception is logged and never
 * reaches Hippy.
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
import com.tencent.slugsdk.util.SlugUtil;

@HippyController(name = "SlugSDKVideo")
public class SlugSDKMediaplayerController extends HippyViewController<SlugSDKMediaplayer> {
    private final String TAG = "SlugSDKMediaplayerController";
    /**
     * This is a field, not a local, so a context that fails to unwrap keeps the Activity from an
     * earlier call (null before any success). That stale or null value is then handed to the new
     * view.
     */
    private Activity activity;

    /**
     * The view is given both the Hippy context and the Activity found behind it. A null return
     * means the view constructor threw, and that exception has already been logged here.
     */
    @Override
    protected SlugSDKMediaplayer createViewImpl(Context context) {
        SlugSDKMediaplayer view = null;
        try {
            SlugLog.i(TAG, "start SlugSDKMediaplayer createViewImpl");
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
            view = new SlugSDKMediaplayer(context, activity);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return view;
    }

    /**
     * The annotation maps the script prop src to this setter, and Hippy uses the declared default
     * string when the prop is absent.
     */
    @HippyControllerProps(name = "src", defaultType = HippyControllerProps.STRING, defaultString = "about:blank;")
    public void setSrc(SlugSDKMediaplayer mediaplayer, String src) {
        try {
            SlugLog.i(TAG, "start setSrc:" + src);
            mediaplayer.setSrc(src);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "vid", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setVid(SlugSDKMediaplayer mediaplayer, String vid) {
        try {
            SlugLog.i(TAG, "start setVid:" + vid);
            mediaplayer.setVid(vid);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @HippyControllerProps(name = "title", defaultType = HippyControllerProps.STRING, defaultString = "")
    public void setTitle(SlugSDKMediaplayer mediaplayer, String title) {
        try {
            SlugLog.i(TAG, "start setTitle:" + title);
            mediaplayer.setTitle(title);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * The base dispatch runs before the names handled below, so every call reaches both.
     */
    @Override
    public void dispatchFunction(SlugSDKMediaplayer mediaplayer, String functionName, HippyArray params) {
        super.dispatchFunction(mediaplayer, functionName, params);
        try {
            SlugLog.i(TAG, "start dispatchFunction");
            SlugLog.i(TAG, "functionName0:" + functionName);
            // A null params throws here, before the switch; the catch logs it and no function
            // runs.
            SlugLog.i(TAG, "params0:" + params.toString());
            switch (functionName) {
                // releasePlayer is forwarded as destroy on the view.
                case "releasePlayer":
                    mediaplayer.destroy();
                    break;
                case "switchVid":
                    // switchVid expects the vid at index 0 and the title at index 1. Only the vid
                    // must pass SlugUtil.strNotEmpty, so an empty title is still passed on; an
                    // empty vid is logged and nothing is switched.
                    String vid = params.getString(0);
                    String title = params.getString(1);
                    if (SlugUtil.strNotEmpty(vid)) {
                        mediaplayer.switchVid(vid, title);
                    } else {
                        SlugLog.e(TAG, "switchVid vid is empty");
                    }
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
