/*
 * Every method has an empty default body, so an implementation overrides only the surface events
 * it needs.
 */
package com.tencent.filament.zplan.listener

import android.view.Surface

/** A renderer's surface as its view reports it. */
interface IFilamentRenderListener {
    fun onSurfaceCreate(surface: Surface, width: Int, height: Int) {}

    fun onSurfaceChanged(surface: Surface, width: Int, height: Int) {}

    fun onSurfaceDestroyed(surface: Surface) {}
}
