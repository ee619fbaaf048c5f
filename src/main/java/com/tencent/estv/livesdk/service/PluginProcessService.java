/*
 * Runs a bound service whose binder forwards each IPluginController call to the ESTPluginExecutor
 * singleton. Most calls pass the application context along with their data; setHostCallback,
 * getSwitch, quitLive and invokeCallback pass only their arguments. ESTPluginStarter binds here
 * when it is not in same-process mode, sends init first and then the host callback, and its later
 * calls arrive through this same stub. The service keeps no state of its own, so all session state
 * lives in the executor.
 */
package com.tencent.estv.livesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;

public class PluginProcessService extends Service {

    private static final String TAG = "livesdk_PluginProcServ";

    /**
     * When called from another process these methods run on binder threads, so the executor can be
     * entered from several threads at once.
     */
    private final IPluginController.Stub mStub = new IPluginController.Stub() {
        @Override
        public void init(String data) {
            // Passes the application context, not this Service, to the executor.
            ESTPluginExecutor.Holder.INSTANCE.init(getApplicationContext(), data);
        }

        @Override
        public void setHostCallback(IHostCallback hostCallback) {
            // Hands the host's callback binder to the executor; the host sends it right after
            // init.
            ESTPluginExecutor.Holder.INSTANCE.setHostCallback(hostCallback);
        }

        @Override
        public String available(String data) {
            return ESTPluginExecutor.Holder.INSTANCE.available(getApplicationContext(), data);
        }

        @Override
        public boolean available2() {
            return ESTPluginExecutor.Holder.INSTANCE.available2(getApplicationContext());
        }

        @Override
        public boolean getSwitch(String serviceType) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.getSwitch(serviceType);
        }

        @Override
        public void firePlugin(String serviceType, int id, String data) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.firePlugin(getApplicationContext(), serviceType, id, data);
        }

        @Override
        public boolean openPopWindow() throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.openPopWindow(getApplicationContext());
        }

        @Override
        public boolean openPopWindowSlap() {
            return ESTPluginExecutor.Holder.INSTANCE.openPopupWindowSlap(getApplicationContext());
        }

        @Override
        public boolean updateStartParams(String data) {
            // Returns the executor's result, but ESTPluginStarter ignores it.
            return ESTPluginExecutor.Holder.INSTANCE.updateStartParams(getApplicationContext(), data);
        }

        @Override
        public boolean quitLive(String data) {
            return ESTPluginExecutor.Holder.INSTANCE.quitLive(data);
        }

        @Override
        public void invokeCallback(String callbackId, int code, String data) {
            // ESTPluginStarter calls this from callGameEngine with 0 and "success" or -1 and
            // "fail".
            ESTPluginExecutor.Holder.INSTANCE.invokeCallback(callbackId, code, data);
        }

        @Override
        public boolean openCommunity(String data) {
            return ESTPluginExecutor.Holder.INSTANCE.openCommunity(getApplicationContext(), data);
        }

        @Override
        public boolean closeFloatPlayer(String data) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.closeFloatPlayer(getApplicationContext(), data);
        }

        @Override
        public boolean showFloatPlayer(String data) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.showFloatPlayer(getApplicationContext(), data);
        }

        @Override
        public boolean hideFloatPlayer(String data) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.hideFloatPlayer(getApplicationContext(), data);
        }

        @Override
        public boolean notifyFloatPlayer(String data) throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.notifyFloatPlayer(getApplicationContext(), data);
        }

        @Override
        public void getAnchorBusList(String data) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.getAnchorBusList(getApplicationContext(), data);
        }

        @Override
        public void openAnchorRoom(String data) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.openAnchorRoom(getApplicationContext(), data);
        }

    };

    public PluginProcessService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed after a start request, the system does not
        // restart the service for it, so binding is what keeps it alive.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The remaining lifecycle overrides only defer to Service; onUnbind returns its default,
        // false, so onRebind is not called.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
