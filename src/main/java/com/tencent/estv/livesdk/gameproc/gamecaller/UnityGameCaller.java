/*
 * Delivers a game message to Unity by calling UnityPlayer.UnitySendMessage, which it looks up by
 * reflection. It then echoes the message to the registered game callback listener when the message
 * asks for it. The constructor supplies the target object and method as defaults, and the message
 * JSON can override them. The callback step runs after the send whether or not the send succeeded.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import android.text.TextUtils;

import com.tencent.estv.livesdk.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 通过UnitySendMessage将消息发送给unity的实现
 */
public class UnityGameCaller implements IGameCaller{
    private final String gameCallObjName;
    private final String gameCallObjMethod;

    public UnityGameCaller(String objName, String objMethod) {
        this.gameCallObjName = objName;
        this.gameCallObjMethod = objMethod;
    }

    @Override
    public void call(String msg) {
        L.d("UnityGameCaller", "call : " + msg);

        String objName = gameCallObjName;
        String objMethod = gameCallObjMethod;
        String objMessage = msg;
        // Keys are read in order, so partial JSON overrides only the values before the first
        // missing key. For example, with gameObjectName and methodName present but no message, the
        // JSON names are used and the whole msg is sent as the message. Input that is not JSON
        // keeps both defaults and the raw msg.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            objName = jsonObject.getString("gameObjectName");
            objMethod = jsonObject.getString("methodName");
            objMessage = jsonObject.getString("message");
        } catch (Exception e) {
            L.e("UnityGameCaller", e.getMessage());
        }
        try {
            // Send failures, such as running without the Unity player class, are logged and do not
            // stop the callback below.
            Class clazz = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = clazz.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(null, objName, objMethod, objMessage);
        } catch (Exception e) {
            L.e("UnityGameCaller", e.getMessage());
        }

        callbackToGameActivity(msg);
    }


    private void callbackToGameActivity(String msg) {
        L.d("UnityGameCaller", "callback = " + msg);
        String withoutBack = "";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            withoutBack = jsonObject.getString("withoutback");
        } catch (Exception e) {
            L.e("UnityGameCaller", e.getMessage());
        }
        // Only a non-empty withoutback value in parsable JSON triggers the listener lookup.
        if (!TextUtils.isEmpty(withoutBack)) {
            try {
                Class clazz1 = Class.forName("com.tencent.estv.livesdk.listener.GameCBReceiver");
                Field field = clazz1.getDeclaredField("listener");
                field.setAccessible(true);
                Object listenerObj = field.get(null);
                field.setAccessible(false);
                if (listenerObj != null) {
                    Class clazz2 = Class.forName("com.tencent.estv.livesdk.listener.GameCBListener");
                    Method method = clazz2.getDeclaredMethod("OnReceive", String.class);
                    if (!TextUtils.isEmpty(msg)) {
                        method.invoke(listenerObj, msg);
                    }
                }
            } catch (Exception e) {
                L.e("UnityGameCaller", "setCallbackActivity error : " + e.getMessage());
            }
        }
    }
}
