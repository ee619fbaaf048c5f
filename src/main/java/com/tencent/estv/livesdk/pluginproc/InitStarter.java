/*
 * Starts the staged initialization. It marks the state INITIALIZING, then queues seven flow tasks
 * in a fixed order over the shared InitData, from platform verification through authorization,
 * plugin fetch and Shadow preparation to the box init step. The outcome goes to the given
 * FlowTaskResult.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.pluginproc.flowtask.AuthRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.BoxInitTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask;
import com.tencent.estv.livesdk.utils.L;

public class InitStarter {
  private static final String TAG = "livesdk_InitStarter";

  public static void start(Context context, FlowTaskResult<InitData> result) {
    L.d(TAG, "InitStarter start");
    // Set before the flow starts, so a second ESTPluginExecutor.init call sees INITIALIZING and
    // returns without starting another run; the result callback must move the state out of
    // INITIALIZING.
    InitState.curState = InitState.INITIALIZING;
    // 按顺序执行初始化流程

    FlowTaskExecutor.create(InitData.getInstance())
        .addFlow(new PlatformVerifyTask())
        .addFlow(new PrepareTask(context))
        .addFlow(new AuthRequestTask(context))
        .addFlow(new FetchPluginTask(context))
        .addFlow(new ShadowPrepareTask(context))
        .addFlow(new ShadowPreloadTask(context))
        .addFlow(new BoxInitTask(context))
        .execute(result);
  }
}
