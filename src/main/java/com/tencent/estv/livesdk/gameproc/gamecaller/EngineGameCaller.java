/*
 * Every message is logged first. A message whose withoutback field is non-empty is then passed as
 * raw text to GameCBListener.OnReceive on the static listener read from GameCBReceiver by
 * reflection. Any parse or reflection failure is logged as an error and swallowed.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import com.tencent.estv.livesdk.utils.L;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * An engine without a message bridge here (UE4, Cocos): messages are logged with the engine's client
 * type, and those marked "withoutback" go to the GameCBReceiver listener as for the other engines.
 */
public abstract class EngineGameCaller implements IGameCaller {
    private final int clientType;

    EngineGameCaller(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public void call(String msg) {
        String tag = getClass().getSimpleName();
        L.d(tag, "call (client type " + clientType + "): " + msg);
        try {
            // optString gives an empty string for a missing key, so {"a":1} stops here after
            // logging, while {"withoutback":"1"} goes on to the listener.
            if (new JSONObject(msg).optString("withoutback").isEmpty()) return;
            Field field = Class.forName("com.tencent.estv.livesdk.listener.GameCBReceiver").getDeclaredField("listener");
            field.setAccessible(true);
            // get(null) reads a static field. A null listener means nobody is set, and the message
            // goes no further.
            Object listener = field.get(null);
            if (listener != null) {
                Class.forName("com.tencent.estv.livesdk.listener.GameCBListener").getDeclaredMethod("OnReceive", String.class)
                        .invoke(listener, msg);
            }
        } catch (Exception e) {
            L.e(tag, e.getMessage());
        }
    }
}
