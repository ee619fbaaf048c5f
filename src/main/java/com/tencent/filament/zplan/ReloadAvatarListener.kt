/*
 * Callback for a successful avatar reload, given the startup steps keyed by string.
 */
package com.tencent.filament.zplan

import com.tencent.filament.zplan.statistic.Step

interface ReloadAvatarListener {
    fun success(startupSteps: Map<String, Step>)
}
