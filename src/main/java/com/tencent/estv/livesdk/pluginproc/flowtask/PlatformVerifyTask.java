/*
 * Lets the init flow continue only on devices whose primary ABI is one of two ARM ABIs. On a
 * mismatch it logs, records a "-1" tracking event and stops the flow with dispatcher.error.
 * Otherwise it records a "0" event and calls dispatcher.next().
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.os.Build;
import android.util.Log;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证设备及CPU架构信息
 */
public class PlatformVerifyTask extends FlowTask<InitData> {

    private static final String TAG = "livesdk_PlatformTask";

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        long mStartTime = System.currentTimeMillis();
        int sdk = Build.VERSION.SDK_INT;
        // Build.CPU_ABI is only the primary ABI, so a device whose primary ABI is, for example,
        // x86 fails this check even if it also lists an ARM ABI.
        String cpuAbi = Build.CPU_ABI;
        List<String> abiList = new ArrayList<>();
        abiList.add("armeabi-v7a");
        abiList.add("arm64-v8a");
        if (!abiList.contains(cpuAbi)) {
            Log.e(TAG, "CPU支持架构不匹配，需要armeabi-v7a或者arm64-v8a");
            Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("-1", System.currentTimeMillis() - mStartTime + "", "abi is not supported: " + cpuAbi));
            // The return keeps dispatcher.next() from also being called after the error.
            dispatcher.error("platform verify error");
            return;
        }

        Log.d(TAG, "PlatformVerify成功: Android版本:" + sdk + " ,CPU架构:" + cpuAbi);
        Track.getInstance().event("box_tv_platform_verify", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - mStartTime + "", ""));
        dispatcher.next();
    }
}
