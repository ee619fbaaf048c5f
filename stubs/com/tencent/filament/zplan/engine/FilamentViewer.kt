// Stand-in for the native 3D viewer (a renderer, not rebuilt): it keeps what it is given and
// draws nothing. A frame renders once a swap chain exists; a recorded frame is blank pixels of the
// viewport's size; an animation file that exists loads as one clip of a second.
package com.tencent.filament.zplan.engine

import android.view.Surface
import com.tencent.filament.zplan.IRecordFrame
import com.tencent.filament.zplan.animation.FilamentAnimation
import com.tencent.filament.zplan.data.ZPlanPinchFaceModel
import com.tencent.filament.zplan.view.event.TouchEvent
import java.io.File

class FilamentViewer(val filamatPath: String) {
    val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
    private var swapChain: Surface? = null
    private var width = 0
    private var height = 0
    private var pendingRecord: IRecordFrame? = null
    var avatar: Map<String, String> = emptyMap()
        private set

    fun loadSpotLight() { calls.add("loadSpotLight") }
    fun loadSun() { calls.add("loadSun") }
    fun createSwapChain(surface: Surface) { swapChain = surface }
    fun updateViewport(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun render(record: Boolean): Boolean {
        if (swapChain == null) return false
        if (record) pendingRecord?.let {
            pendingRecord = null
            it.onRecordFrame(ByteArray(width * height * 4), width, height)
        }
        return true
    }

    fun recordFrame(listener: IRecordFrame) { pendingRecord = listener }
    fun playAnimation(path: String, time: Double) { calls.add("playAnimation $path $time") }
    fun loadAnimation(path: String): Array<FilamentAnimation>? =
        if (File(path).isFile) arrayOf(FilamentAnimation(path, 1.0)) else null

    fun updateAvatar(resources: HashMap<String, String>) { avatar = HashMap(resources) }
    fun reloadAvatar() { calls.add("reloadAvatar") }
    fun cleanAvatar() { avatar = emptyMap() }
    fun loadLight(path: String) { calls.add("loadLight $path") }
    fun applyPinchFace() { calls.add("applyPinchFace") }
    fun loadPinchFaceConfig(path: String, models: Array<ZPlanPinchFaceModel>, itemIds: Array<String>, isFemale: Boolean) {
        calls.add("loadPinchFaceConfig $path")
    }
    fun updateMakeupSlotTexture(slot: String, texturePath: String?, jsonPath: String?) { calls.add("makeup $slot $texturePath") }
    fun updateMakeupSlotTextureWithOffset(slot: String, texturePath: String?, offset: FloatArray) { calls.add("makeup $slot $texturePath") }
    fun updateMakeupSlotColor(slot: String, r: Int, g: Int, b: Int, a: Int) { calls.add("color $slot $r,$g,$b,$a") }
    fun loadLut(path: String) { calls.add("loadLut $path") }
    fun loadPhysic(path: String) { calls.add("loadPhysic $path") }
    fun receiveTouchEvent(event: TouchEvent) { calls.add("touch ${event.action}") }
    fun destroy() { swapChain = null }
}
