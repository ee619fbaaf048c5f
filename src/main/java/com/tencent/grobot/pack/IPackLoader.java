/*
 * Subclasses implement request and report through callListener; the ids and debug flag are fixed
 * at construction.
 */
package com.tencent.grobot.pack;

/**
 * Looks up the assistant pack for a game and user on the pack server and reports it to its
 * listener.
 */
public abstract class IPackLoader {
    public interface Listener {
        /** code 0 with the pack found, else an error code and no pack. */
        void onResult(int code, PackageInfo info, boolean forced);
    }

    protected final String gameId;
    protected final String openId;
    protected final boolean isDebug;
    /**
     * Public and mutable, so set it before calling request; a result that arrives with no listener
     * set is dropped.
     */
    public Listener listener;

    protected IPackLoader(String gameId, String openId, boolean isDebug) {
        this.gameId = gameId;
        this.openId = openId;
        this.isDebug = isDebug;
    }

    public abstract void request();

    protected void callListener(int code, PackageInfo info, boolean forced) {
        if (listener != null) listener.onResult(code, info, forced);
    }
}
