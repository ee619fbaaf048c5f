// Stand-in for the native JS app engine (a renderer running the bundle's script, not rebuilt): it
// keeps the calls made on it, in order, and runs no script.
package com.tencent.filament.zplan.engine

import android.view.Surface
import com.tencent.filament.zplan.listener.IJsEventListener

class FilamentNativeJsApp {
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
    val listeners = java.util.concurrent.ConcurrentHashMap<String, MutableList<IJsEventListener>>()

    fun createApp(bundleUrl: String, bundleFolder: String) { calls.add("createApp $bundleUrl $bundleFolder") }
    fun startWithEntry(entry: String) { calls.add("startWithEntry $entry") }
    fun dispatch(event: String, data: String?) { calls.add("dispatch $event $data") }
    fun addEventListener(type: String, listener: IJsEventListener) { listeners.getOrPut(type) { mutableListOf() }.add(listener) }
    fun removeEventListener(type: String, listener: IJsEventListener) { listeners[type]?.remove(listener) }
    fun removeEventListener(type: String) { listeners.remove(type) }
    fun attach(surface: Surface) { calls.add("attach") }
    fun destroy() { calls.add("destroy") }
}
