/*
 * Each public static method forwards one-to-one to a private native method. The synchronous action
 * returns the engine's reply string, and the asynchronous one returns nothing.
 */
package com.tencent.grobot.jni;

/**
 * The Java half of the voice engine in the native library "grobot": requests and replies are
 * JSON, and the engine's notifications arrive at GVoiceManager.OnGVoiceServiceNotify.
 */
public class VoiceEngine {
    /**
     * All calls go through the static methods; this instance holds no state.
     */
    private static final VoiceEngine INSTANCE = new VoiceEngine();

    public static VoiceEngine getInstance() {
        return INSTANCE;
    }

    public static boolean isGVoiceExist() {
        return nativeIsGVoiceExist();
    }

    public static void enableGVoice() {
        nativeEnableGVoice();
    }

    public static String handleActionSync(String json) {
        return nativeHandleActionSync(json);
    }

    public static void handleActionAsync(String json) {
        nativeHandleActionAsync(json);
    }

    private static native boolean nativeIsGVoiceExist();

    private static native void nativeEnableGVoice();

    private static native String nativeHandleActionSync(String json);

    private static native void nativeHandleActionAsync(String json);
}
