/*
 * Works with ESTGameCallback. Each call stores its PluginCallback under a fresh random uuid and
 * sends the request through the host. Later, callbackPlugin looks up that uuid and runs the
 * callback. The ConcurrentHashMap lets registrations and answers arrive on different threads.
 */
package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.livesdk.service.IPCMessage;
import com.tencent.estv.shadow.common.whitelist.GameCaller;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The plugin's calls into the game, each under a new uuid that the game's answer comes back with. */
public class ESTPluginGameCaller implements GameCaller {
    private final ESTGameCallback host;
    private final Map<String, PluginCallback> callbacks = new ConcurrentHashMap<>();

    public ESTPluginGameCaller(ESTGameCallback host) {
        this.host = host;
    }

    private String register(PluginCallback callback) {
        String uuid = UUID.randomUUID().toString();
        // A null callback is not stored, but the uuid is still sent, so its answer finds no entry
        // and is dropped.
        if (callback != null) callbacks.put(uuid, callback);
        return uuid;
    }

    @Override
    public void callGameProcess(String method, String param, byte[] data, PluginCallback callback) {
        // register runs before the send, so the callback is already in the map when any answer for
        // that uuid arrives.
        host.callGameProcess(new IPCMessage(method, param, data), register(callback));
    }

    @Override
    public void callGameEngine(String info, PluginCallback callback) {
        host.callGameEngine(info, register(callback));
    }

    /** Hands the game's answer to the call's callback, once; an unknown uuid is dropped. */
    public void callbackPlugin(String uuid, int code, String data) {
        // ConcurrentHashMap.remove throws NullPointerException on a null key, hence the check.
        // Using remove rather than get also frees the entry.
        PluginCallback callback = uuid == null ? null : callbacks.remove(uuid);
        if (callback != null) callback.onResult(code, data);
    }
}
