// Stand-in for the CPU helper library (not served): the device's ABIs from Build.SUPPORTED_ABIS.
package com.tencent.est.cpu;

import android.os.Build;

import java.util.Arrays;

public class CPUFrameworkHelper {
    public static boolean isArm64Cpu() {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].equals("arm64-v8a");
    }

    public static boolean isArmCpu() {
        return Arrays.asList(Build.SUPPORTED_ABIS).contains("armeabi-v7a");
    }
}
