/*
 * Device checks for the assistant; the one here always answers false.
 */
package com.tencent.grobot.system;

import android.content.Context;

public class Devices {
    /** No cloud-phone marker is known here, so every device counts as a real phone. */
    public static boolean isRunningOnCloudSystem(Context context) {
        return false;
    }
}
