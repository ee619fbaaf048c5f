/*
 * Forwards a game message to a receiver by reflection, then echoes it to the registered game
 * callback listener when the message asks for it. call reads the static receiver field of the
 * InitMsgReceiver class and, when that field is set, invokes its on(String) method. It then calls
 * callbackToGameActivity. Both steps look up classes and members by name at run time, so renaming
 * them breaks delivery without a compile error.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import android.text.TextUtils;

import com.tencent.estv.livesdk.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 通过反射将消息转发给android端接收器的实现
 */

public class AndroidCaller implements IGameCaller{

    @Override
    public void call(String msg) {
        try {
            // If this class or field is missing, the exception also skips callbackToGameActivity,
            // because that call sits in the same try block.
            Class clazz1 = Class.forName("com.tencent.estv.demo.msgreceiver.InitMsgReceiver");
            Field field = clazz1.getDeclaredField("receiver");
            field.setAccessible(true);
            Object receiverObj = field.get(null);
            field.setAccessible(false);
            if(receiverObj != null) {
                Class clazz2 = Class.forName("com.tencent.estv.demo.msgreceiver.Receiver");
                Method method = clazz2.getDeclaredMethod("on", String.class);
                method.invoke(receiverObj, msg);
            }
            callbackToGameActivity(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callbackToGameActivity(String msg) {
        L.d("AndroidCaller", "callback = " + msg);
        String withoutBack = "";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            withoutBack = jsonObject.getString("withoutback");
        } catch (Exception e) {
            L.e("AndroidCaller", e.getMessage());
        }
        // Runs only when msg parses as JSON with a non-empty withoutback value; otherwise
        // withoutBack stays empty and no listener is called.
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
                L.e("AndroidCaller", "setCallbackActivity error : " + e.getMessage());
            }
        }
    }

}
