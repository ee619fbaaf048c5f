/*
 * Forwards the plugin's engine calls and process calls to the game through the IHostCallback
 * binder, along with the uuid that identifies the answer.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.service.IPCMessage;
import com.tencent.estv.livesdk.utils.L;

/** The plugin process's side of the game's host callback; a lost game process is only logged. */
public class ESTGameCallback {
    private static final String TAG = "livesdk_ESTGameCallback";
    /**
     * When null, both methods return without sending anything.
     */
    private final IHostCallback host;

    public ESTGameCallback(IHostCallback host) {
        this.host = host;
    }

    public void callGameEngine(String info, String uuid) {
        try {
            // A RemoteException is logged and not rethrown, so the plugin code that called in
            // carries on without learning of it.
            if (host != null) host.callGameEngine(info, uuid);
        } catch (RemoteException e) {
            L.e(TAG, "callGameEngine failed: " + e.getMessage());
        }
    }

    public void callGameProcess(IPCMessage message, String uuid) {
        try {
            // Same handling as callGameEngine, with the IPCMessage as the payload.
            if (host != null) host.callGameProcess(message, uuid);
        } catch (RemoteException e) {
            L.e(TAG, "callGameProcess failed: " + e.getMessage());
        }
    }
}
