/*
 * Carries out one plugin request inside the game's process. A subclass's call does the work and
 * ends by calling callback, which passes the code and data to ESTGameFunUtils.reply together with
 * the uuid fixed at construction.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.ESTGameFunUtils;

/** A plugin's call into the game's process; its answer goes back under the call's uuid. */
public abstract class BaseGameCaller {
    private final String uuid;
    private final IPluginController controller;

    public BaseGameCaller(String uuid, IPluginController controller) {
        this.uuid = uuid;
        this.controller = controller;
    }

    public abstract void call(String param, byte[] bytes);

    protected void callback(int code, String data) {
        ESTGameFunUtils.reply(controller, uuid, code, data);
    }
}
