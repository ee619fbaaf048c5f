/*
 * Keeps one process-wide connection from the host to the plugin service and forwards host calls
 * across it. init binds PluginService or PluginProcessService, chosen by the sameProcess flag.
 * Once connected, the service gets the start parameters and then a callback binder through which
 * it can call back into the game. Every forwarding method checks mPluginController first and
 * returns a fixed default when it is null or the call throws. When the service disconnects, reInit
 * rebinds with the saved parameters, limited by a retry count, a minimum interval and the quit and
 * reconnect flags.
 */
package com.tencent.estv.livesdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.ESTGameFunUtils;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONObject;

public class ESTPluginStarter {

    private static final String TAG = "livesdk_ESTPluginStart";

    /**
     * Connection from the most recent bind; connectService replaces it each time it runs.
     */
    protected ServiceConnection mServiceConnection;

    /**
     * Proxy to the bound service. It is null before the first connection and after each
     * disconnect, which is what makes every forwarding method return its default.
     */
    protected IPluginController mPluginController;

    /**
     * Start parameters from the last init, reused by reInit; an empty value stops any reconnect.
     */
    public String mParams;
    private Context mContext;
    private boolean mSameProcess;
    /**
     * Elapsed-realtime millis of the last reconnect attempt, compared with RE_INIT_DURATION; only
     * reInit sets it, init does not.
     */
    private long mInitTimeStamp;
    private int mReInitCount;
    /**
     * When true, reInit does not reconnect. reInit sets it inside the interval and quitLiveSdk
     * sets it from forceQuit; init clears it.
     */
    private boolean mQuitTag;
    /**
     * Set only by killProc; unlike the count and the quit tag, init does not reset it.
     */
    private boolean mShouldReInit = true;
    private static final int RE_INIT_DURATION = 10 * 1000;    //多进程启动成功，Service断开后，此时间内重新启动不了
    /**
     * Counted per init, because init resets mReInitCount to 0.
     */
    private static final int MAX_RE_INIT_COUNT = 5;

    /**
     * Binder handed to the service in onServiceConnected so the plugin side can call the host;
     * when called from another process its methods run on binder threads.
     */
    private final IHostCallback mHostCallbackStub = new IHostCallback.Stub() {
        @Override
        public void callGameEngine(String info, String callbackUUID) throws RemoteException {
            L.d(TAG, String.format("callGameEngine: info = %s, callbackUUID = %s", info, callbackUUID));
            try {
                // The reply with 0 and "success" is sent only if the facade call returns; any
                // exception it throws is answered with -1 and "fail". With no controller, no reply
                // is sent.
                ESTPluginManager.callGameFacade(info);
                if (null != mPluginController) {
                    mPluginController.invokeCallback(callbackUUID, 0, "success");
                }
            } catch (Exception e) {
                L.e(TAG, "callGameEngine error:" + e.getMessage());
                if (null != mPluginController) {
                    mPluginController.invokeCallback(callbackUUID, -1, "fail");
                }
            }
        }

        @Override
        public void callGameProcess(IPCMessage ipcMessage, String callbackUUID) throws RemoteException {
            L.d(TAG, String.format("callGameProcess: method = %s ,info = %s, callbackUUID = %s",
                    ipcMessage.method, ipcMessage.param, callbackUUID));

            // Unlike callGameEngine, no reply is sent here; method, param, bytes, the UUID and the
            // controller are all passed on to ESTGameFunUtils.
            ESTGameFunUtils.callOnGameProcess(ipcMessage.method, ipcMessage.param, ipcMessage.bytes,
                    callbackUUID, mPluginController);
        }
    };

    /**
     * Holder idiom: the single instance is created when Holder is first loaded, and class
     * initialization makes that creation thread-safe.
     */
    public static ESTPluginStarter getInstance() {
        return ESTPluginStarter.Holder.INSTANCE;
    }

    private static class Holder {
        private static final ESTPluginStarter INSTANCE = new ESTPluginStarter();
    }

    /**
     * Starts a new session by resetting the quit tag and the retry count. If the binder is still
     * alive the new parameters go straight to the existing service; otherwise a new bind starts
     * and the parameters are sent from onServiceConnected.
     */
    public void init(Context context, String param, boolean sameProcess) {
        mContext = context;
        mParams = param;
        mQuitTag = false;
        mSameProcess = sameProcess;
        mReInitCount = 0;
        if (checkBinderAlive()) {
            initParams(param);
        } else {
            connectService(param);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 断开重连
     */
    public void reInit() {
        L.d(TAG, "Process ReInit : " + mShouldReInit);
        // After killProc(false, ...) no reconnect happens until killProc is called again with
        // true.
        if (!mShouldReInit) {
            L.d(TAG, "shouldReInit is false");
            return;
        }

        // Example: after five reconnects since the last init, a sixth disconnect is ignored.
        if (mReInitCount >= MAX_RE_INIT_COUNT) {
            L.d(TAG, "Process ReInit To achieve Max");
            return;
        }

        // A disconnect within 10 s of the previous reconnect sets the quit tag, so this reconnect
        // and all later ones are skipped until init runs again. Example: a reconnect at 100000 ms
        // and a disconnect at 105000 ms give 5000 < 10000.
        if (SystemClock.elapsedRealtime() - mInitTimeStamp < RE_INIT_DURATION) {
            L.d(TAG, "Process never reInit again");
            mQuitTag = true;
        }

        // Count and timestamp are updated before binding, so the next disconnect is measured from
        // this attempt.
        if (!mQuitTag && mContext != null && StringUtils.isNotEmpty(mParams)) {
            mReInitCount++;
            mInitTimeStamp = SystemClock.elapsedRealtime();
            L.d(TAG, "Process ReInit start，" + " count = " + mReInitCount);
            connectService(mParams);
        }
    }

    /**
     * 杀进程
     */

    public void killProc(boolean shouldReInit, Integer pid) {
        // Passing true turns reconnect on, so the disconnect caused by the kill is followed by a
        // rebind. Passing false turns it off.
        mShouldReInit = shouldReInit;
        // If the killed process hosts the bound service, onServiceDisconnected follows and reInit
        // acts on the flag set above.
        android.os.Process.killProcess(pid);
    }

    private void initParams(String data) {
        // Does nothing when no controller is bound; remote failures are logged and not rethrown.
        if (null != mPluginController) {
            try {
                mPluginController.init(data);
            } catch (Exception e) {
                L.e(TAG, "initParams error : " + e.getMessage());
            }
        }
    }

    private boolean checkBinderAlive() {
        // True only when a proxy exists and its binder still reports alive; a dead remote process
        // makes this false even before onServiceDisconnected clears the proxy.
        if (null != mPluginController && mPluginController.asBinder().isBinderAlive()) {
            return true;
        }
        return false;
    }

    private void connectService(final String data) {
        L.d(TAG, "connectService");
        Intent intent;
        if (mSameProcess) {
            L.d(TAG, "startService PluginService");
            intent = new Intent(mContext, PluginService.class);
        } else {
            L.d(TAG, "startService PluginProcessService");
            intent = new Intent(mContext, PluginProcessService.class);
        }
        // Each connect replaces mServiceConnection. The disconnect handler unbinds its own
        // connection and clears the field only if it still holds that connection.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                L.d(TAG, "onServiceConnected");
                // asInterface returns the local stub itself when the service runs in this process,
                // and a proxy otherwise.
                mPluginController = IPluginController.Stub.asInterface(service);
                try {
                    // Parameters are sent before the host callback is set. data is the value
                    // captured when this connection was created, not the current mParams.
                    initParams(data);
                    if (null != mPluginController) {
                        mPluginController.setHostCallback(mHostCallbackStub);
                    }
                } catch (Exception e) {
                    L.e(TAG, "onServiceConnected error : " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                L.d(TAG, "onServiceDisconnected");
                try {
                    // The controller is cleared first, so calls made during reconnect fall back to
                    // their defaults. This connection is unbound before reInit binds a new one.
                    mPluginController = null;
                    mContext.unbindService(this);
                    if (mServiceConnection == this) {
                        mServiceConnection = null;
                    }
                    reInit();
                } catch (Exception e) {
                    L.e(TAG, "onServiceDisconnected error : " + e.getMessage());
                }
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later, on
        // the main thread, in onServiceConnected.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 接受Game数据
     */
    public void firePlugin(String serviceType, int id, String data) {
        // Dropped without a log when no service is connected, for example while a reconnect is
        // pending.
        if (null != mPluginController) {
            try {
                mPluginController.firePlugin(serviceType, id, data);
            } catch (Exception e) {
                L.e(TAG, "firePlugin error : " + e.getMessage());
            }
        }
    }

    /**
     * Returns false both when nothing is bound and when the remote call throws, so callers cannot
     * tell these apart from a real false.
     */
    public boolean openPopWindow() {
        if (null != mPluginController) {
            try {
                return mPluginController.openPopWindow();
            } catch (Exception e) {
                L.e(TAG, "openPopWindow error : " + e.getMessage());
            }
        }
        return false;
    }

    public boolean openPopupWindowSlap() {
        if (null != mPluginController) {
            try {
                // Only RemoteException is caught here, so other exceptions from the proxy reach
                // the caller, unlike most methods in this class.
                return mPluginController.openPopWindowSlap();
            } catch (RemoteException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * 查询活动
     */

    public String available(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.available(data);
            } catch (Exception e) {
                L.e(TAG, "available error : " + e.getMessage());
            }
        }
        // Fallback when unbound or failing: a JSON object whose type is the string "3", that is
        // {"type":"3"}.
        JsonObject callbackObject = new JsonObject();
        callbackObject.addProperty("type", "3");
        return callbackObject.toString();
    }

    /**
     * 查询活动
     */
    public boolean available2() {
        if (null != mPluginController) {
            try {
                // Same default rule as the other boolean methods: false when unbound or on any
                // exception.
                return mPluginController.available2();
            } catch (Exception e) {
                L.e(TAG, "available2 error : " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * getSwitch
     */
    public boolean getSwitch(String data) {
        if (null != mPluginController) {
            try {
                // This method and the float-player methods below all return false when no
                // controller exists or the call throws.
                return mPluginController.getSwitch(data);
            } catch (Exception e) {
                L.e(TAG, "getSwitch error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 关闭floatPlayer
     */
    public boolean closeFloatPlayer(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.closeFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "closeFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 隐藏floatPlayer
     */
    public boolean hideFloatPlayer(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.hideFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "hideFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * notifyFloatPlayer
     */
    public boolean notifyFloatPlayer(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.notifyFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "notifyFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * showFloatPlayer
     */
    public boolean showFloatPlayer(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.showFloatPlayer(data);
            } catch (Exception e) {
                L.e(TAG, "showFloatPlayer error : " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * updateStartParams
     */
    public void updateStartParams(Context context, String data) {
        if (null != mPluginController) {
            try {
                // The service's boolean result is discarded, and only RemoteException is caught.
                mPluginController.updateStartParams(data);
            } catch (RemoteException e) {
                L.e(TAG, "updateStartParams error : " + e.getMessage());
            }
        }
    }


    public void getAnchorBusList(String data) {
        if (null != mPluginController) {
            try {
                mPluginController.getAnchorBusList(data);
            } catch (Exception e) {
                L.e(TAG, "getAnchorBusList error : " + e.getMessage());
            }
        }
    }


    public void openAnchorRoom(String data) {
        if (null != mPluginController) {
            try {
                mPluginController.openAnchorRoom(data);
            } catch (Exception e) {
                L.e(TAG, "openAnchorRoom error : " + e.getMessage());
            }
        }
    }

    /**
     * quitLive
     */
    public boolean quitLiveSdk(String data, boolean forceQuit) {
        if (null != mPluginController) {
            // The quit tag changes only when a controller exists. forceQuit false sets it, so the
            // disconnect that follows does not reconnect; forceQuit true clears it and allows a
            // reconnect.
            mQuitTag = !forceQuit;
            try {
                return mPluginController.quitLive(data);
            } catch (Exception e) {
                L.e(TAG, "quitLiveSdk error : " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * openCommunity
     */
    public boolean openCommunity(String data) {
        if (null != mPluginController) {
            try {
                return mPluginController.openCommunity(data);
            } catch (Exception e) {
                L.e(TAG, "openCommunity error : " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * type:"99"，保存一些数据到sp
     */
    public void saveSPFile(String data) {
        try {
            // Only messages whose type is "99" are stored, and the data field is saved as one
            // string under DEBUG_CONFIG_IN_GAME. optString reads a missing field as an empty
            // string, invalid JSON is logged, and mContext must already be set by init.
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.optString("type");
            if (TextUtils.equals(type, "99")) {
                L.d(TAG, "saveSPFile : " + data);
                String fileData = jsonObject.optString("data");
                SPUtils.SPSaveString(mContext, SPUtils.DEBUG_CONFIG_IN_GAME, fileData);
            }
        } catch (Exception e) {
            L.e(TAG, "saveSPFile error : " + e.getMessage());
        }
    }
}
