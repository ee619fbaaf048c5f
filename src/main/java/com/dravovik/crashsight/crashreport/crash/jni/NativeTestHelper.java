/*
 * Triggers a deliberate native crash through the bridge singleton, and skips it with a warning
 * when the native library isn't loaded.
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import com.dravovik.crashsight.crashreport.common.utils.ELog;

/** Native crashes made on purpose, to try the native capture. */
public class NativeTestHelper {
    private static final NativeTestHelper instance = new NativeTestHelper();

    public static NativeTestHelper getInstance() {
        return instance;
    }

    public void testNativeCrash() {
        // The no-argument form never forces, so it does nothing when the library is absent.
        testNativeCrash(false, false, false);
    }

    /**
     * Only force changes the behaviour, by skipping the loaded check; split and clz appear in the
     * log line alone.
     */
    public void testNativeCrash(boolean force, boolean split, boolean clz) {
        NativeBridge bridge = NativeBridge.getInstance();
        if (!bridge.isCrashSightSoLoaded() && !force) {
            ELog.warn("no native library: no native crash test");
            return;
        }
        ELog.info("native crash test (split %b, class %b)", split, clz);
        bridge.testCrash();
    }
}
