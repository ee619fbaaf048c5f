/*
 * Keeps one process-wide helper that finds an IWXAPI by reflection and sends either an
 * authorization request or a start-live request through it. Each send first resolves the API again
 * with getWxApi and stores the result in mWXApi, so a value given to setWxApi is replaced on the
 * next send.
 */
package com.tencent.wx.gamelive.util;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXChannelStartLive;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 微信授权帮助类
 */
public class WxApiHelper {
    private static final String TAG = "WXGameLive.WxApiHelper";

    private IWXAPI mWXApi = null;

    private volatile static WxApiHelper mInstance = null;

    /**
     * Double-checked locking; the volatile field lets threads that skip the synchronized block see
     * the fully built instance.
     */
    public static WxApiHelper sharedInstance() {
        if (mInstance == null) {
            synchronized (WxApiHelper.class) {
                if (mInstance == null) {
                    mInstance = new WxApiHelper();
                }
            }
        }
        return mInstance;
    }

    public void setWxApi(IWXAPI wxApi) {
        mWXApi = wxApi;
    }

    /**
     * 获取IWXAPI
     * 先反射读取 WeChatAgentActivity 中的静态字段 mWXApi，不为空则直接返回；
     * 为空时反射调用其 initialWXEnv 进行初始化，本次仍返回 null
     */
    private IWXAPI getWxApi() {
        IWXAPI wxApi = null;
        try {
            Class<?> InitHelperClass = Class.forName("com.tencent.gcloud.msdk.WeChatAgentActivity");

            // 反射获取微信的IWXAPI
            Field mWXApi_field = InitHelperClass.getDeclaredField("mWXApi");
            wxApi = (IWXAPI) mWXApi_field.get(null);
            if (wxApi != null) {
                return wxApi;
            }

            // 反射调用微信初始化接口方法，使得微信API被正常初始化
            Method initialWXEnv_method = InitHelperClass.getMethod("initialWXEnv", Activity.class);
            initialWXEnv_method.invoke(null,  (Activity)null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
            Log.w(TAG, "wxApi is not found!");
        }
        return wxApi;
    }

    /**
     * 激活IWXAPI的后台授权
     */
    public boolean channelPermissionAuth() {
        // getWxApi returns null on the call that only starts initialization, so this returns false
        // until the reflected field has been filled and a later call finds it.
        mWXApi = getWxApi();
        if (mWXApi == null) {
            Log.w(TAG, "wxApi is null");
            return false;
        }
        SendAuth.Req authReq = new SendAuth.Req();
        authReq.scope = "snsapi_channels_livestream";
        authReq.state = "WeChatChannelPermissionAuth";
        // The result is whatever sendReq reports for handing the request over, not whether
        // authorization was granted.
        return mWXApi.sendReq(authReq);
    }

    public boolean startChannelLive(String liveJsonInfo, String openId) {
        mWXApi = getWxApi();
        if (mWXApi == null) {
            return false;
        }
        WXChannelStartLive.Req mReq = new WXChannelStartLive.Req();
        mReq.liveJsonInfo = liveJsonInfo;
        mReq.openId = openId;
        return mWXApi.sendReq(mReq);
    }
}
