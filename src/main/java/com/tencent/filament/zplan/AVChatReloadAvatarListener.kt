/*
 * Callback for a successful avatar reload, flagged by isLocal and carrying startup steps.
 */
package com.tencent.filament.zplan

import com.tencent.filament.zplan.statistic.Step

interface AVChatReloadAvatarListener {
    fun success(isLocal: Boolean, startupSteps: Map<String, Step>)
}
