/*
 * Contract for a renderer that runs a JavaScript entry, draws into an attached Surface, and
 * exchanges events with it.
 */
package com.tencent.filament.zplan.render.api

import android.view.Surface
import com.tencent.filament.zplan.render.IEventDispatcher
import com.tencent.filament.zplan.render.IEventListenable

interface IFilamentJSApp : IRender, IEventDispatcher, IEventListenable {
    fun startWithEntry(entry: String)

    fun attachSurface(surface: Surface)
}
