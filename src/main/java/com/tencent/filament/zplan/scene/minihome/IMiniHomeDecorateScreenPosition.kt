/*
 * Lambda-friendly callback that receives a whole list of DecorateScreenPosition values in one
 * call.
 */
package com.tencent.filament.zplan.scene.minihome

import com.tencent.filament.zplan.scene.minihome.model.DecorateScreenPosition

fun interface IMiniHomeDecorateScreenPosition {
    fun onGetDecorateScreenPosition(decorateScreenPositionList: List<DecorateScreenPosition>)
}
