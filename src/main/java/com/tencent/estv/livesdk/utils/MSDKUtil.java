/*
 * Fetches login parameters from the game's login SDK and shares pictures, mini-program cards and
 * invites through it, reaching the SDK classes only by reflection on their class names. Most
 * public methods try the v3 classes first, then the v5 ones, then the PIX ones. Each attempt runs
 * only when the one before it threw, and the last failure is logged and swallowed. getMsdkUrl and
 * getMsdkParam share the static MSDK_PARAM, which setMsdkParam fills as a fallback query string.
 * The share methods fetch images over HTTP inside the call, so the calling thread blocks for the
 * download.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.estv.livesdk.gameproc.callmethod.MidasParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MSDKUtil {
    /**
     * Log tags, one per feature; LOGTAG_MSDKWEBVIEW is also reused for the v5 success log in
     * sharePicture.
     */
    private static final String LOGTAG_MSDKWEBVIEW = "livesdk_getMsdkParams";
    private static final String LOGTAG_SHARE = "livesdk_sharePicture";
    private static final String LOGTAG_MIDAS = "livesdk_getMidasParam";
    private static final String LOGTAG_INVITE = "livesdk_shareInvite";
    private static final String LOGTAG_MINIAPP = "livesdk_shareMiniApp";
    /**
     * Fallback query string shared by getMsdkUrl and getMsdkParam. It starts empty, so the manual
     * append in getMsdkUrl stays off until setMsdkParam stores a non-empty value.
     */
    private static String MSDK_PARAM = "";

    /**
     * Returns only the query part. The base ends in "?", so removing it from what getMsdkUrl
     * returns leaves just the parameters. Example: no SDK found and MSDK_PARAM "a=1" makes
     * getMsdkUrl return base+"a=1", and this returns "a=1".
     */
    public static String getMsdkParam() {
        String strUrl = "https://estv.tencent.com/?";
        String param = getMsdkUrl(strUrl).replace(strUrl, "");

        // 外部设置
        if(StringUtils.isEmpty(param)){
            L.d(LOGTAG_MSDKWEBVIEW, "外部设置:" + param);
            param = MSDK_PARAM;
        }

        return param;
    }

    /**
     * Asks the SDK to append its encoded parameters to url, trying the static encode method of the
     * v3, v5 and PIX classes in turn. Any reflection or invocation exception moves on to the next
     * class. The first call that returns wins, even when it returns an empty string, and the
     * manual append below then runs only if MSDK_PARAM is non-empty.
     */
    public static String getMsdkUrl(String url){
        String param = "";

        // v3版本
        try {
            Class<?> classZ = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method method = classZ.getDeclaredMethod("WGGetEncodeUrl", String.class);
            param = (String) method.invoke(null, url);
            L.d(LOGTAG_MSDKWEBVIEW, "V3版本:" + param);
        } catch (Exception localException) {
            // v5版本
            try {
                Class<?> classZ = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method method = classZ.getDeclaredMethod("getEncodeUrl", String.class);
                param = (String) method.invoke(null, url);
                L.d(LOGTAG_MSDKWEBVIEW, "V5版本:" + param);
            } catch (Exception localException2) {
                try {
                    // Pix版本
                    Class<?> classZ = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
                    Method method = classZ.getDeclaredMethod("getEncodeUrl", String.class);
                    param = (String) method.invoke(null, url);
                    L.i(LOGTAG_MSDKWEBVIEW, "PIX版本: " + param);
                } catch (Exception e) {
                    L.e(LOGTAG_MSDKWEBVIEW, "getMsdkParam error: " + e.getMessage());
                }
            }
        }

        // The manual append picks the separator from the shape of url. With MSDK_PARAM "k=v": "a?"
        // gives "a?k=v", "a?x=1" gives "a?x=1&k=v", and "a" gives "a?k=v".
        if(StringUtils.isEmpty(param) && StringUtils.isNotEmpty(MSDK_PARAM)){
            String endChar = url.substring(url.length() - 1);
            if("?".equals(endChar)){
                param = url + MSDK_PARAM;
            }
            else if(url.contains("?")){
                param = url + "&" + MSDK_PARAM;
            }
            else{
                param = url + "?" + MSDK_PARAM;
            }
        }

        return param;
    }

    /**
     * Replaces the shared fallback, which each later getMsdkUrl or getMsdkParam call reads, so it
     * must be set before them. Pass the bare query with no leading "?" or "&", because getMsdkUrl
     * adds the separator itself.
     */
    public static void setMsdkParam(String param){
        MSDK_PARAM = param;
    }

    // Keeps token values out of the log, only shows whether one is present
    private static String maskSecret(String value) {
        return StringUtils.isEmpty(value) ? value : "***";
    }

    /**
     * Gathers openId, openKey, pf and pfKey from the first SDK variant whose reflective reads all
     * succeed. All three attempts write into the same MidasParam. If one throws midway, the fields
     * it already set remain unless a later variant overwrites them. The method always returns that
     * object, never null, and on total failure it holds whatever was filled before the error.
     */
    public static MidasParam getMidasParam(){
        MidasParam midasParam = new MidasParam();
        try {
            L.i(LOGTAG_MIDAS, "getMidasParam info v3");
            Class<?> LoginRet = Class.forName("com.tencent.msdk.api.LoginRet");
            // v3 fills a caller-made result: an empty LoginRet is built with its no-arg
            // constructor, then WGGetLoginRecord populates it in place.
            Object objLoginRet = LoginRet.newInstance();
            Class<?> WGPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method WGGetLoginRecord = WGPlatform.getDeclaredMethod("WGGetLoginRecord", LoginRet);
            WGGetLoginRecord.invoke(null, objLoginRet);
            Field fieldOpenId = LoginRet.getField("open_id");
            Field fieldPlatform = LoginRet.getField("platform");

            midasParam.openId = (String) fieldOpenId.get(objLoginRet);
            L.i(LOGTAG_MIDAS, "getMidasParam info v3 openid " + midasParam.openId);

            Method WGGetToken = LoginRet.getDeclaredMethod("getTokenByType", int.class);
            // The platform int selects which token type to request: platform 2 asks getTokenByType
            // for 2, platform 1 asks for 3. Any other value leaves openKey unset.
            int paltform = (Integer) fieldPlatform.get(objLoginRet);
            if (paltform == 2){
                midasParam.openKey = (String)WGGetToken.invoke(objLoginRet, 2);
            }else if (paltform == 1){
                midasParam.openKey = (String)WGGetToken.invoke(objLoginRet, 3);
            }
            L.i(LOGTAG_MIDAS, "getMidasParam info v3 openKey " + maskSecret(midasParam.openKey));

            Method WGGetPf = WGPlatform.getDeclaredMethod("WGGetPf", String.class);
            midasParam.pf = (String)WGGetPf.invoke(null, "");
            L.i(LOGTAG_MIDAS, "getMidasParam info v3 pf " + midasParam.pf);

            Method WGGetPfKey = WGPlatform.getDeclaredMethod("WGGetPfKey");
            midasParam.pfKey = (String)WGGetPfKey.invoke(null);
            L.i(LOGTAG_MIDAS, "getMidasParam info v3 pfKey " + maskSecret(midasParam.pfKey));

            // Set only here, after every v3 read has succeeded. The v5 and PIX paths never touch
            // isV3.
            midasParam.isV3 = true;
            return midasParam;
        }
        catch (Exception localException) {
            // v5 exposes a ready-made login result through a static getter, so its fields are read
            // straight from the returned object.
            try {
                Class<?> MSDKLogin = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin");
                Method getLoginRet = MSDKLogin.getDeclaredMethod("getLoginRet");
                Object objLoginRet = getLoginRet.invoke(null);

                Class<?> MSDKLoginRet = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                Field fieldOpenId = MSDKLoginRet.getDeclaredField("openID");
                Field fieldPf = MSDKLoginRet.getDeclaredField("pf");
                Field fieldPfKey = MSDKLoginRet.getDeclaredField("pfKey");

                midasParam.openId = (String)fieldOpenId.get(objLoginRet);
                L.i(LOGTAG_MIDAS, "getMidasParam info v5 openId " + midasParam.openId);

                midasParam.pf = (String)fieldPf.get(objLoginRet);
                L.i(LOGTAG_MIDAS, "getMidasParam info v5 pf " + midasParam.pf);

                midasParam.pfKey = (String)fieldPfKey.get(objLoginRet);
                L.i(LOGTAG_MIDAS, "getMidasParam info v5 pfKey " + maskSecret(midasParam.pfKey));

                Field fieldPlatform = MSDKLoginRet.getDeclaredField("channel");
                // The channel name is compared after lowercasing. "WeChat" and "wechat" both take
                // the token field, "QQ" takes pay_token from the channelInfo JSON, and any other
                // channel leaves openKey unset.
                String loginRetPlatFormStr = (String)fieldPlatform.get(objLoginRet);
                if(loginRetPlatFormStr != null){
                    loginRetPlatFormStr = loginRetPlatFormStr.toLowerCase();
                    if (loginRetPlatFormStr.equals("wechat")){ // 微信平台
                        Field fieldToken = MSDKLoginRet.getDeclaredField("token");
                        String token = (String)fieldToken.get(objLoginRet);

                        midasParam.openKey = token;
                    }
                    else if(loginRetPlatFormStr.equals("qq")){ // QQ平台
                        Field fieldChannelInfo = MSDKLoginRet.getDeclaredField("channelInfo");
                        String channelInfoJson = (String)fieldChannelInfo.get(objLoginRet);
                        JSONObject objChannelInfo = new JSONObject(channelInfoJson);
                        // optString returns an empty string when pay_token is missing, so openKey
                        // then becomes "" rather than null.
                        midasParam.openKey = objChannelInfo.optString("pay_token");
                    }
                    else{
                        L.i(LOGTAG_MIDAS, "getMidasParam info v5 openKey is null");
                    }

                    L.i(LOGTAG_MIDAS, "getMidasParam info v5 openKey " + maskSecret(midasParam.openKey));
                }
                else{
                    L.i(LOGTAG_MIDAS, "getMidasParam info v5 loginRetPlatFormStr is null");
                }
            }
            catch (Exception e) {
                // Last attempt: the same reads as the v5 path against the PIX package names. A
                // failure here is only logged, and the partly filled object is still returned.
                try {
                    Class<?> MSDKLogin = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLogin");
                    Method getLoginRet = MSDKLogin.getDeclaredMethod("getLoginRet");
                    Object objLoginRet = getLoginRet.invoke(null);

                    Class<?> MSDKLoginRet = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLoginRet");

                    Field fieldOpenId = MSDKLoginRet.getDeclaredField("openID");
                    midasParam.openId = (String)fieldOpenId.get(objLoginRet);
                    L.i(LOGTAG_MIDAS, "getMidasParam info pix openId: " + midasParam.openId);

                    Field fieldPf = MSDKLoginRet.getDeclaredField("pf");
                    midasParam.pf = (String)fieldPf.get(objLoginRet);
                    L.i(LOGTAG_MIDAS, "getMidasParam info pix pf: " + midasParam.pf);

                    Field fieldPfKey = MSDKLoginRet.getDeclaredField("pfKey");
                    midasParam.pfKey = (String)fieldPfKey.get(objLoginRet);
                    L.i(LOGTAG_MIDAS, "getMidasParam info pix pfKey: " + maskSecret(midasParam.pfKey));

                    Field fieldPlatform = MSDKLoginRet.getDeclaredField("channel");
                    String loginRetPlatFormStr = (String)fieldPlatform.get(objLoginRet);
                    if(loginRetPlatFormStr != null){
                        loginRetPlatFormStr = loginRetPlatFormStr.toLowerCase();
                        if (loginRetPlatFormStr.equals("wechat")){ // 微信平台
                            Field fieldToken = MSDKLoginRet.getDeclaredField("token");
                            String token = (String)fieldToken.get(objLoginRet);

                            midasParam.openKey = token;
                        }
                        else if(loginRetPlatFormStr.equals("qq")){ // QQ平台
                            Field fieldChannelInfo = MSDKLoginRet.getDeclaredField("channelInfo");
                            String channelInfoJson = (String)fieldChannelInfo.get(objLoginRet);
                            JSONObject objChannelInfo = new JSONObject(channelInfoJson);
                            midasParam.openKey = objChannelInfo.optString("pay_token");
                        }
                        else{
                            L.i(LOGTAG_MIDAS, "getMidasParam info pix openKey is null");
                        }

                        L.i(LOGTAG_MIDAS, "getMidasParam info pix openKey: " + maskSecret(midasParam.openKey));
                    }
                    else{
                        L.i(LOGTAG_MIDAS, "getMidasParam info pix loginRetPlatFormStr is null");
                    }
                } catch (Exception e1) {
                    L.e(LOGTAG_MIDAS, "getMidasParam error: " + e1.getMessage());
                }
            }
        }

        return midasParam;
    }


    /**
     * Shares an image given by URL: it is first downloaded to a local file, and the SDK gets that
     * path. Per the branch comments, platform 1 is QQ and 2 is WeChat. In v3, scene 1 selects the
     * QZone or Timeline constant and scene 2 the Session constant.
     */
    public static void sharePicture(Context context, String picture, int platform, int scene){
        L.d(LOGTAG_SHARE, "picture ： " + picture + "   type:" + platform + "    scene:" + scene);

        // The download happens before any SDK check and on the calling thread. If it fails,
        // picPath is "" and the share is still attempted with it.
        String picPath = downloadImage(context, picture);

        try {
            L.d(LOGTAG_SHARE,"V3版本:" + picPath);
            Class<?> WGPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");

            if(platform == 1){ // qq
                Class<?> eQQScene = Class.forName("com.tencent.msdk.api.eQQScene");

                Object qqScene = null;
                // The enum type is only known at run time, so constants are matched by a substring
                // of their names. A scene other than 1 or 2 leaves qqScene null, and null is
                // passed to the SDK.
                for(Object anQQScene : eQQScene.getEnumConstants()){
                    // QQ空间
                    if(scene == 1 && anQQScene.toString().contains("QQScene_QZone")) {
                        qqScene = anQQScene;
                    }
                    // QQ好友
                    else if (scene == 2 && anQQScene.toString().contains("QQScene_Session")){
                        qqScene = anQQScene;
                    }
                }

                Method WGSendToQQWithPhoto = WGPlatform.getDeclaredMethod("WGSendToQQWithPhoto", eQQScene, String.class);
                WGSendToQQWithPhoto.invoke(null, qqScene, picPath);
                return;
            }
            else if(platform != 2){
                return;
            }

            // 微信
            Class<?> eWechatScene = Class.forName("com.tencent.msdk.api.eWechatScene");

            Object weChatScene = null;
            for(Object anWeChatScene : eWechatScene.getEnumConstants()){
                // 微信朋友圈
                if(scene == 1 && anWeChatScene.toString().contains("WechatScene_Timeline")) {
                    weChatScene = anWeChatScene;
                }
                // 微信好友
                else if (scene == 2 && anWeChatScene.toString().contains("WechatScene_Session")){
                    weChatScene = anWeChatScene;
                }
            }

            Method WGSendToWeixinWithPhotoPath = WGPlatform.getDeclaredMethod("WGSendToWeixinWithPhotoPath",
                    eWechatScene, String.class, String.class,
                    String.class, String.class);
            WGSendToWeixinWithPhotoPath.invoke(null, weChatScene, "WGSendToWeixinWithPhoto", picPath, "", "");
        }
        catch (Exception localException) {
            try {
                L.d(LOGTAG_SHARE,"V5版本:" + picPath);
                Class<?> MSDKFriendReqInfo = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object reqInfo = MSDKFriendReqInfo.newInstance();

                Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_IMG");
                Field reqType = MSDKFriendReqInfo.getField("type");
                // FRIEND_REQ_IMG is static, so Field.get ignores the Class object passed as
                // receiver. Its value is stored in the request's type field.
                reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

                Field imagePathField = MSDKFriendReqInfo.getField("imagePath");
                imagePathField.set(reqInfo, picPath);

                // v5 routing: platform 1 goes to "QQ" and any other value to "WeChat". Scene 1
                // calls share and any other scene calls sendMessage. Example: platform 2, scene 2
                // invokes sendMessage(reqInfo, "WeChat"). Unlike v3, an unknown platform is not
                // skipped.
                String webPlatform = "QQ";
                if(platform != 1){
                    webPlatform = "WeChat";
                }

                String webScene = "share";
                if(scene != 1){
                    webScene = "sendMessage";
                }

                Class<?> MSDKFriend = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                // The scene string is the method name looked up, so both share and sendMessage are
                // resolved with the parameters (MSDKFriendReqInfo, String).
                Method share = MSDKFriend.getDeclaredMethod(webScene, MSDKFriendReqInfo, String.class);
                share.invoke(null, reqInfo, webPlatform);

                L.d(LOGTAG_MSDKWEBVIEW, "V5版本:" + picPath);
            }catch (Exception e) {
                // Same request as the v5 block, built against the PIX package names. Its failure
                // is the last one and is only logged.
                try {
                    L.i(LOGTAG_SHARE, "PIX版本: " + picPath);
                    Class<?> MSDKFriendReqInfo = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                    Object reqInfo = MSDKFriendReqInfo.newInstance();

                    Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_IMG");
                    Field reqType = MSDKFriendReqInfo.getField("type");
                    reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

                    Field imagePathField = MSDKFriendReqInfo.getField("imagePath");
                    imagePathField.set(reqInfo, picPath);

                    String webPlatform = "QQ";
                    if(platform != 1){
                        webPlatform = "WeChat";
                    }

                    String webScene = "share";
                    if(scene != 1){
                        webScene = "sendMessage";
                    }

                    Class<?> MSDKFriend = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
                    Method share = MSDKFriend.getDeclaredMethod(webScene, MSDKFriendReqInfo, String.class);
                    share.invoke(null, reqInfo, webPlatform);

                    L.i(LOGTAG_SHARE, "PIX版本: " + picPath);
                } catch (Exception e1) {
                    L.e(LOGTAG_SHARE, "sharePicture error : " + e1.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the URL, decodes it to a Bitmap and writes it as PNG to Box/ShareImage.png under the
     * app's external files directory, then returns that absolute path. Every call writes the same
     * file, so each download replaces the image from the one before. Any failure is logged and
     * yields "". That includes a stream that does not decode: decodeStream gives null and compress
     * then throws.
     */
    private static String downloadImage(Context context, String piture)
    {
        String createPath = "";
        try {
            URL url = new URL(piture);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("Accept", "*/*");
            // Up to 10 s to connect and 40 s for each blocking read, which bounds how long the
            // caller can wait.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            InputStream is = conn.getInputStream();
            BitmapFactory bmp = new BitmapFactory();
            Bitmap bitmap = bmp.decodeStream(is);
            is.close();
            conn.disconnect();

            File sstorage = context.getExternalFilesDir(null);
            File sharefilefile = new File(sstorage, "Box");
            // delete removes the directory only when it is empty. A directory that still holds
            // files survives and is reused through the exists() check below.
            sharefilefile.delete();

            // If the directory neither exists nor can be created, createPath stays "" and nothing
            // is logged.
            if ((sharefilefile.exists()) || (sharefilefile.mkdir())) {
                File sharefile = new File(sharefilefile, "ShareImage.png");
                FileOutputStream fos = new FileOutputStream(sharefile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                createPath = sharefile.getAbsolutePath();
            }
        } catch (Exception ex) {
            L.e("ShareFunc", "download image error : " + ex.getMessage());
        }
        return createPath;
    }

    /**
     * Shares a mini-program card. v3 needs the thumbnail in a different form per platform: QQ gets
     * a local file path from downloadImage, WeChat gets PNG bytes fetched inline. v5 and PIX
     * instead receive thumbUrl as given, plus the mini-program ids packed into an extraJson
     * string.
     */
    public static void shareMiniApp(Context context, int platform, int scene, String title, String desc, String thumbUrl, String webpageUrl,
                                    String miniappId, String miniAppPath)
    {
        L.d(LOGTAG_MINIAPP, "   type:" + platform + "    scene:" + scene);
        try {
            L.d(LOGTAG_MINIAPP,"V3版本");
            Class<?> WGPlatform = Class.forName("com.tencent.msdk.api.WGPlatform");

            if(platform == 1){
                Class<?> eQQScene = Class.forName("com.tencent.msdk.api.eQQScene");

                Object qqScene = null;
                for(Object anQQScene : eQQScene.getEnumConstants()){
                    // QQ空间
                    if(scene == 1 && anQQScene.toString().contains("QQScene_QZone")) {
                        qqScene = anQQScene;
                    }
                    // QQ好友
                    else if (scene == 2 && anQQScene.toString().contains("QQScene_Session")){
                        qqScene = anQQScene;
                    }
                }

                // thumbPath is "" if the download failed, and the SDK call still goes ahead with
                // it.
                String thumbPath = downloadImage(context, thumbUrl);
                Method WGSendToQQWithMiniApp = WGPlatform.getDeclaredMethod("WGSendToQQWithMiniApp", eQQScene, String.class, String.class
                        , String.class, String.class, int.class, String.class, String.class, int.class);
                WGSendToQQWithMiniApp.invoke(null, qqScene, title, desc, webpageUrl, thumbPath, 0, miniappId, miniAppPath, 0);
            }
            else if(platform == 2){
                // Timeouts here are 2 s, shorter than in downloadImage. A failed fetch or decode
                // throws out of the v3 block into the v5 and PIX attempts, even when the v3
                // classes are present.
                HttpURLConnection conn = (HttpURLConnection) new URL(thumbUrl).openConnection();
                conn.setConnectTimeout(2000);
                conn.setReadTimeout(2000);
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] thumbData = baos.toByteArray();

                Class<?> eWechatScene = Class.forName("com.tencent.msdk.api.eWechatScene");

                Object weChatScene = null;
                for(Object anWeChatScene : eWechatScene.getEnumConstants()){
                    // 微信朋友圈
                    if(scene == 1 && anWeChatScene.toString().contains("WechatScene_Timeline")) {
                        weChatScene = anWeChatScene;
                    }
                    // 微信好友
                    else if (scene == 2 && anWeChatScene.toString().contains("WechatScene_Session")){
                        weChatScene = anWeChatScene;
                    }
                }

                Method WGSendToWXWithMiniApp = WGPlatform.getDeclaredMethod("WGSendToWXWithMiniApp", eWechatScene, String.class, String.class
                        , byte[].class, int.class, String.class, String.class, String.class, boolean.class, String.class, String.class);
                // thumbData.length is passed as its own argument next to the array: a 12345-byte
                // PNG sends 12345.
                WGSendToWXWithMiniApp.invoke(null, weChatScene, title, desc, thumbData, thumbData.length, webpageUrl, miniappId, miniAppPath, false, "", "");
                baos.close();
                bitmap.recycle();
            }
        }
        catch (Exception localException) {
            try {
                L.d(LOGTAG_MINIAPP,"V5版本");
                Class<?> MSDKFriendReqInfo = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object reqInfo = MSDKFriendReqInfo.newInstance();

                Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_MINI_APP");
                Field reqType = MSDKFriendReqInfo.getField("type");
                reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

                Field titleField = MSDKFriendReqInfo.getField("title");
                titleField.set(reqInfo, title);

                Field descField = MSDKFriendReqInfo.getField("desc");
                descField.set(reqInfo, desc);

                Field thumbPathField = MSDKFriendReqInfo.getField("thumbPath");
                // The URL itself goes into thumbPath; nothing is downloaded on this path.
                thumbPathField.set(reqInfo, thumbUrl);

                Field linkField = MSDKFriendReqInfo.getField("link");
                linkField.set(reqInfo, webpageUrl);

                // Extra fields differ by platform. QQ (platform 1) gets mini_appid, mini_path,
                // mini_webpage_url and mini_program_type 3. Any other platform gets weapp_id, a
                // fixed media_tag_name and mini_program_type 0, for example
                // {"weapp_id":"id","media_tag_name":"WGSendToWXWithMiniApp","mini_program_type":0},
                // so miniAppPath is not sent on that branch.
                Field extraJson = MSDKFriendReqInfo.getField("extraJson");
                JSONObject jsonObject = new JSONObject();
                if(platform == 1) {
                    jsonObject.put("mini_appid", miniappId);
                    jsonObject.put("mini_path", miniAppPath);
                    jsonObject.put("mini_webpage_url", webpageUrl);
                    jsonObject.put("mini_program_type", 3);
                }
                else {
                    jsonObject.put("weapp_id", miniappId);
                    jsonObject.put("media_tag_name", "WGSendToWXWithMiniApp");
                    jsonObject.put("mini_program_type", 0);
                }
                extraJson.set(reqInfo, jsonObject.toString());

                String webPlatform = "QQ";
                if(platform != 1){
                    webPlatform = "WeChat";
                }

                String webScene = "share";
                if(scene != 1){
                    webScene = "sendMessage";
                }

                Class<?> MSDKFriend = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                Method share = MSDKFriend.getDeclaredMethod(webScene, MSDKFriendReqInfo, String.class);
                share.invoke(null, reqInfo, webPlatform);

            }
            catch (Exception e) {
                // PIX repeat of the v5 request against the PIX package names; its failure is only
                // logged.
                try {
                    L.i(LOGTAG_MINIAPP,"PIX版本");
                    Class<?> MSDKFriendReqInfo = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                    Object reqInfo = MSDKFriendReqInfo.newInstance();

                    Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_MINI_APP");
                    Field reqType = MSDKFriendReqInfo.getField("type");
                    reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

                    Field titleField = MSDKFriendReqInfo.getField("title");
                    titleField.set(reqInfo, title);

                    Field descField = MSDKFriendReqInfo.getField("desc");
                    descField.set(reqInfo, desc);

                    Field thumbPathField = MSDKFriendReqInfo.getField("thumbPath");
                    thumbPathField.set(reqInfo, thumbUrl);

                    Field linkField = MSDKFriendReqInfo.getField("link");
                    linkField.set(reqInfo, webpageUrl);

                    Field extraJson = MSDKFriendReqInfo.getField("extraJson");
                    JSONObject jsonObject = new JSONObject();
                    if(platform == 1) {
                        jsonObject.put("mini_appid", miniappId);
                        jsonObject.put("mini_path", miniAppPath);
                        jsonObject.put("mini_webpage_url", webpageUrl);
                        jsonObject.put("mini_program_type", 3);
                    }
                    else {
                        jsonObject.put("weapp_id", miniappId);
                        jsonObject.put("media_tag_name", "WGSendToWXWithMiniApp");
                        jsonObject.put("mini_program_type", 0);
                    }
                    extraJson.set(reqInfo, jsonObject.toString());

                    String webPlatform = "QQ";
                    if(platform != 1){
                        webPlatform = "WeChat";
                    }

                    String webScene = "share";
                    if(scene != 1){
                        webScene = "sendMessage";
                    }

                    Class<?> MSDKFriend = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
                    Method share = MSDKFriend.getDeclaredMethod(webScene, MSDKFriendReqInfo, String.class);
                    share.invoke(null, reqInfo, webPlatform);
                } catch (Exception e1) {
                    L.e(LOGTAG_MINIAPP, "shareMiniApp error: " + e1.getMessage());
                }
            }
        }
    }

    /**
     * Sends a game invite, always through sendMessage to "WeChat". There is no v3 attempt here,
     * only v5 and then PIX. gameData travels in extraJson as game_data. Example: gameFriendId "f1"
     * and gameData "d" give the user field "f1" and extraJson
     * {"game_data":"d","isFriendInGame":true}.
     */
    public static void shareInvite(String title, String desc, String gameFriendId, String thumbPath, String link, String gameData){
        try {
            L.d(LOGTAG_INVITE, "V5版本");
            Class<?> MSDKFriendReqInfo = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
            Object reqInfo = MSDKFriendReqInfo.newInstance();

            Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_INVITE");
            Field reqType = MSDKFriendReqInfo.getField("type");
            reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

            Field titleField = MSDKFriendReqInfo.getField("title");
            titleField.set(reqInfo, title);

            Field descField = MSDKFriendReqInfo.getField("desc");
            descField.set(reqInfo, desc);

            Field thumbPathField = MSDKFriendReqInfo.getField("thumbPath");
            thumbPathField.set(reqInfo, thumbPath);

            Field linkField = MSDKFriendReqInfo.getField("link");
            linkField.set(reqInfo, link);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_data", gameData);

            // TextUtils.isEmpty is true for both null and "", and either one leaves user unset and
            // omits isFriendInGame.
            if(!TextUtils.isEmpty(gameFriendId)){
                Field userIdField = MSDKFriendReqInfo.getField("user");
                userIdField.set(reqInfo, gameFriendId);

                jsonObject.put("isFriendInGame", true);
            }

            Field extraJson = MSDKFriendReqInfo.getField("extraJson");
            extraJson.set(reqInfo, jsonObject.toString());

            Class<?> MSDKFriend = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
            Method share = MSDKFriend.getDeclaredMethod("sendMessage", MSDKFriendReqInfo, String.class);
            share.invoke(null, reqInfo, "WeChat");
        }
        catch (Exception e) {
            L.d(LOGTAG_INVITE, "PIX版本");
            try {
                Class<?> MSDKFriendReqInfo = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object reqInfo = MSDKFriendReqInfo.newInstance();

                Field reqTypeField = MSDKFriendReqInfo.getField("FRIEND_REQ_INVITE");
                Field reqType = MSDKFriendReqInfo.getField("type");
                reqType.set(reqInfo, reqTypeField.get(MSDKFriendReqInfo));

                Field titleField = MSDKFriendReqInfo.getField("title");
                titleField.set(reqInfo, title);

                Field descField = MSDKFriendReqInfo.getField("desc");
                descField.set(reqInfo, desc);

                Field thumbPathField = MSDKFriendReqInfo.getField("thumbPath");
                thumbPathField.set(reqInfo, thumbPath);

                Field linkField = MSDKFriendReqInfo.getField("link");
                linkField.set(reqInfo, link);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("game_data", gameData);
                if(!TextUtils.isEmpty(gameFriendId)){
                    Field userIdField = MSDKFriendReqInfo.getField("user");
                    userIdField.set(reqInfo, gameFriendId);

                    jsonObject.put("isFriendInGame", true);
                }

                Field extraJson = MSDKFriendReqInfo.getField("extraJson");
                extraJson.set(reqInfo, jsonObject.toString());

                Class<?> MSDKFriend = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
                Method share = MSDKFriend.getDeclaredMethod("sendMessage", MSDKFriendReqInfo, String.class);
                share.invoke(null, reqInfo, "WeChat");
            } catch (Exception e1) {
                L.e(LOGTAG_INVITE, "shareInvite error : " + e1.getMessage());
            }
        }
    }

    public static boolean checkMsdkParamContainsKeyParam(String msdkParam, String key) {
        return true;
    }
}
