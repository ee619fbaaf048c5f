/*
 * Shares a link, picture, mini program or invite to QQ or WeChat, as described by a JSON request.
 * share copies the request into instance fields and then dispatches on shareMethod. Methods 1, 3
 * and 4 delegate to MSDKUtil. Any other method, "2" by default, uses type to choose sendToQQ (the
 * QQ SDK, reached by reflection) or sendToWeixin (the WeChat open SDK). Both send helpers read the
 * instance fields, so share must fill them first, and a later share on the same instance
 * overwrites them. call reports 0 once dispatch returns, without waiting for any share result.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFunGameCaller extends BaseGameCaller {

    /**
     * Values of the most recent share request, written by share and read by sendToQQ and
     * sendToWeixin, including from the Runnable that runs later on the UI thread.
     */
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;
    private String appid;
    private int scene;

    public ShareFunGameCaller(String callMethod, IPluginController controller) {
        super(callMethod, controller);
    }

    @Override
    public void call(String paramInfo, byte[] buffer) {
        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            if (!(context instanceof Activity)) {
                // A non-Activity context returns without invoking callback, so the caller receives
                // no response at all.
                return;
            }
            share(new JSONObject(paramInfo), (Activity) context);

            // Reached once dispatch returns. sendToQQ and sendToWeixin swallow their own
            // exceptions, so failures inside them still report 0.
            callback(0, "");

        } catch (JSONException e) {
            callback(-1, "exception:" + e.getMessage());
        }

    }

    /** The share that call() makes, from the fields in object; the slug SDK's SlugShare shares through it too. */
    public void share(JSONObject object, final Activity activity) throws JSONException {
        // type, scene and appId are read with getInt/getString and are required: a missing one
        // throws JSONException, which call turns into -1. The remaining fields default to empty
        // strings.
        int type = object.getInt("type");  // 分享到QQ还是微信 ： 1 - QQ ， 2 - 微信
        this.scene = object.getInt("scene"); // 分享到微信好友，朋友圈，  scene 1 - QQ 分享到QZONE
        this.appid = object.getString("appId");
        this.title = object.optString("title");
        this.summary = object.optString("desc");
        this.targetUrl = object.optString("url");
        this.imageUrl = object.optString("imgUrl");

        // Default "2" falls through to the final else branch, the direct QQ or WeChat webpage
        // share.
        final String shareMethod = object.optString("shareMethod", "2");
        final String miniAppAppId = object.optString("miniAppAppId");
        final String miniAppPath = object.optString("miniAppPath");
        final String gameData = object.optString("gameData");
        final String user = object.optString("user");

        if ("1".equals(shareMethod)) {

            MSDKUtil.sharePicture(activity, imageUrl, type, scene);

        } else if ("3".equals(shareMethod)) {

            MSDKUtil.shareMiniApp(activity, type, scene, title, summary, imageUrl, targetUrl, miniAppAppId, miniAppPath);

        } else if ("4".equals(shareMethod)) {

            MSDKUtil.shareInvite(title, summary, user, imageUrl, targetUrl, gameData);

        } else {

            // A type other than 1 or 2 shares nothing, yet call still reports success.
            if (type == 1) {
                sendToQQ(activity);
            } else if (type == 2) {
                sendToWeixin(activity);
            }

        }
    }


    private void sendToQQ(Activity activity) {

        try {
            // Only scenes 1 and 2 are handled, and others are silently ignored. Scene 1 goes to
            // shareToQzone with imageUrl as a list; scene 2 goes to shareToQQ with imageUrl as a
            // single string.
            if (scene == 1 || scene == 2) {
                Bundle params = new Bundle();
                if (scene == 1) {
                    // An empty imageUrl leaves the list empty rather than adding an empty entry.
                    ArrayList<String> imageUrlList = new ArrayList<>();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrlList.add(imageUrl);
                    }
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", summary);
                    params.putString("targetUrl", targetUrl);
                    params.putStringArrayList("imageUrl", imageUrlList);
                } else {
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", summary);
                    params.putString("targetUrl", targetUrl);
                    params.putString("imageUrl", imageUrl);
                }

                // The QQ SDK is looked up by name. If its class or methods are absent, the
                // exception is swallowed below and nothing is shared.
                Class<?> cls = Class.forName("com.tencent.tauth.Tencent");
                Method createInstance = cls.getDeclaredMethod("createInstance", String.class, Context.class);
                Object mTencent = createInstance.invoke(null, appid, activity);
                if (mTencent == null) {
                    return;
                }
                Class<?> listenClass = Class.forName("com.tencent.tauth.IUiListener");
                // The proxied listener returns null for every callback, so share results from the
                // QQ SDK are discarded.
                Object baseUiListener = Proxy.newProxyInstance(listenClass.getClassLoader(), new Class[]{listenClass}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return null;
                    }
                });
                if (scene == 1) {
                    Method shareToQZone = cls.getDeclaredMethod("shareToQzone", Activity.class, Bundle.class, listenClass);
                    shareToQZone.invoke(mTencent, activity, params, baseUiListener);
                } else {
                    Method shareToQQ = cls.getDeclaredMethod("shareToQQ", Activity.class, Bundle.class, listenClass);
                    shareToQQ.invoke(mTencent, activity, params, baseUiListener);
                }
            }
        } catch (Exception ignore) {
        }
    }


    private void sendToWeixin(final Activity act) {
        try {

            if (scene == 1 || scene == 2) {
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = targetUrl;
                final WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.mediaObject = wxWebpageObject;
                wxMediaMessage.title = title;
                wxMediaMessage.description = summary;
                wxMediaMessage.thumbData = null;
                // The thumbnail is fetched only for URLs starting with "http", using 2-second
                // connect and read timeouts, on the calling thread before the UI post. If decoding
                // fails, including decodeStream returning null, the catch leaves thumbData null
                // and the share proceeds without a thumbnail.
                if (this.imageUrl != null && this.imageUrl.toLowerCase().trim().startsWith("http")) {
                    try {
                        URL imageUr = new URL(this.imageUrl);
                        HttpURLConnection conn = (HttpURLConnection) imageUr.openConnection();
                        conn.setConnectTimeout(2000);
                        conn.setReadTimeout(2000);
                        InputStream inputStream = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        conn.disconnect();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        wxMediaMessage.thumbData = baos.toByteArray();
                        baos.close();
                        bitmap.recycle();
                    } catch (Exception ignore) {
                    }
                }

                // The request is built and sent on the UI thread, and it reads scene and appid
                // from the fields when the Runnable runs.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "msdkwebpage";
                        req.message = wxMediaMessage;
                        // scene 1 分享到朋友圈，否则分享到好友会话
                        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline
                                : SendMessageToWX.Req.WXSceneSession;
                        // The API object is created and registered with the request's appId
                        // immediately before sendReq.
                        IWXAPI iwxApi = WXAPIFactory.createWXAPI(act, appid, false);
                        iwxApi.registerApp(appid);
                        iwxApi.sendReq(req);
                    }
                });
            }

        } catch (Exception ignore) {
        }
    }


}
