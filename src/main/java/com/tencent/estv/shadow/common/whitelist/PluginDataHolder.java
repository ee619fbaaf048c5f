/*
 * A process-wide singleton that holds one GameCaller and forwards calls to it, along with a public
 * productId. Until setGameCaller is given a non-null caller, every call is dropped silently and
 * its callback never runs.
 */
package com.tencent.estv.shadow.common.whitelist;

public class PluginDataHolder {

    private GameCaller mGameCaller;
    public String productId;

    private PluginDataHolder() {
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches Holder, so concurrent first
     * calls get the same object.
     */
    private static final class Holder {
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }

    public static PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void setGameCaller(GameCaller callGame) {
        mGameCaller = callGame;
    }

    public void callGameProcess(String method, String param, byte[] data, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameProcess(method, param, data, callback);
        }
    }

    public void callGameProcess(String method, String param, PluginCallback callback) {
        // Passes null for data. The overload below also uses an empty param.
        callGameProcess(method, param, null, callback);
    }

    public void callGameProcess(String method, PluginCallback callback) {
        callGameProcess(method, "", null, callback);
    }

    public void callGameEngine(String method, PluginCallback callback) {
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(method, callback);
        }
    }

    @Override
    public String toString() {
        return "PluginDataHolder{" +
                ", productId=" + productId +
                '}';
    }
}
