/*
 * Lambda-friendly callback that hands a caller one DecorateInfo object.
 */
package com.tencent.filament.zplan.scene.minihome

import com.tencent.filament.zplan.scene.minihome.model.DecorateInfo

fun interface IMiniHomeDecorateInfoCallback {

    fun onDecorateInfoCallback(decorateInfo: DecorateInfo)
}
