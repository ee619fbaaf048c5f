/*
 * Process-wide holder of the current IlinkLive, remembered together with the app id string it was
 * created for. InitIlinkLive builds and initializes the wrapper, replacing the earlier one when
 * the app id changes. UninitIlinkLive tears it down and clears the stored id. The four send
 * methods forward to the wrapper and drop data while none exists.
 */
package com.tencent.ilinklive.interfaces;

import java.nio.ByteBuffer;

public class IlinkliveInstance {
    private static final String TAG = "IlinkLiveInstance";

    /**
     * Holder idiom: SingletonLoader is initialized on the first getInstance call, and class
     * initialization runs once, so every caller gets the same object.
     */
    private static class SingletonLoader {
        private static IlinkliveInstance singletonStatic = new IlinkliveInstance();
    }

    public static IlinkliveInstance getInstance() {
        return SingletonLoader.singletonStatic;
    }

    public IlinkLive ilinklive = null;
    public String ilinkAppid = "";

    private IlinkliveInstance() {

    }

    /**
     * There is no null check, so calling this before InitIlinkLive or after UninitIlinkLive throws
     * NullPointerException. A recreated IlinkLive starts without this callback, so register it
     * again after each InitIlinkLive that switches app id.
     */
    public void SetIlinkLiveCallback(IlinkLive.Callback callback) {
        ilinklive.setCallback(callback);
    }


    public void InitIlinkLive(String serverAddr, String ilinkAppid, int type,
                              int env, boolean bMultiHomedEnable, String configPath,
                              final int logLevel, long iLinkAppId) {

        // A repeated app id returns at once, so a changed server address, mode or log level is
        // ignored until UninitIlinkLive resets the stored id.
        if(this.ilinkAppid.equals(ilinkAppid)){
            return;
        } else {
            if (ilinklive != null) {
                // The old wrapper is uninitialized before being destroyed, the same order
                // UninitIlinkLive uses.
                ilinklive.unInit();
                ilinklive.onDestroy();
                ilinklive = null;
            }

            this.ilinkAppid = ilinkAppid;

            // configPath serves as the log directory and level 0 goes to the constructor; the
            // logLevel argument reaches only init.
            ilinklive = new IlinkLive(ilinkAppid, configPath,0);
            ilinklive.init(serverAddr, type, env, bMultiHomedEnable, logLevel, iLinkAppId);
        }
    }

    public void UninitIlinkLive() {
        if (ilinklive != null) {
            ilinklive.unInit();
            ilinklive.onDestroy();
            this.ilinkAppid = "";
            ilinklive = null;
        }
    }

    public void SendAACAudioData(ByteBuffer buffer) {
        if (ilinklive != null) {
            ilinklive.sendAACAudioData( buffer );
        }
    }

    public void SendH264VideoData(ByteBuffer buffer, boolean hadHead, long pts_msec) {
        if (ilinklive != null) {
            ilinklive.sendH264VideoData( buffer, hadHead, pts_msec );
        }
    }

    /**
     * PCM goes through IlinkLive's generic sendAudioData.
     */
    public void SendPCMAudioData(ByteBuffer buffer) {
        if (ilinklive != null) {
            ilinklive.sendAudioData( buffer );
        }
    }

    public void SendRGBAVideoData(ByteBuffer buffer, int width, int height,
                                  boolean isMirror, int orientation) {
        if (ilinklive != null) {
            ilinklive.sendRGBAVideoData( buffer, width, height, isMirror, orientation);
        }
    }
}
