/*
 * Renderers implement these calls; the host passes in its context and whether touch is enabled,
 * which may be null.
 */
package com.tencent.filament.zplan.render.api

import android.content.Context
import android.view.View
import com.tencent.filament.zplan.business.api.IBusinessScene
import com.tencent.filament.zplan.listener.IFilamentRenderListener

/** A renderer a host shows: its view and lifecycle. */
interface IRender {
    /**
     * Defaults to null, so a renderer without a business scene need not override it.
     */
    fun getScene(): IBusinessScene? = null

    fun getView(context: Context, enableTouch: Boolean?): View

    fun setFilamentRenderListener(listener: IFilamentRenderListener?)

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun onFinish()
}
