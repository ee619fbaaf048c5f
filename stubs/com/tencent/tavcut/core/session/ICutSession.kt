// Stand-in for the video edit SDK's cut session (a renderer, not rebuilt): it keeps the model, the
// input sources and the entities it is given, and tells its listener that the render chain is
// ready after each flush, from its own thread.
package com.tencent.tavcut.core.session

import com.tencent.tavcut.core.creator.InputSource
import com.tencent.tavcut.core.operator.ClipSourceOperator
import com.tencent.tavcut.core.render.builder.light.model.RenderModel
import com.tencent.tavcut.core.render.player.IPlayer
import org.light.lightAssetKit.Entity
import org.light.lightAssetKit.components.Size
import org.light.lightAssetKit.enums.AudioSourceType
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

interface ICutStatusCallback {
    fun onLightEntityReload(rootEntity: Entity)
    fun onRenderChainReady()
}

abstract class ICutSession {
    @get:JvmName("renderModelProp")
    var renderModel: RenderModel? = null
    var templateDir: String? = null
    var mediasTotalDurationLimitationFlag = false

    @get:JvmName("clipSourceOperatorProp")
    val clipSourceOperator = ClipSourceOperator { renderModel }

    fun getRenderModel(): RenderModel? = renderModel
    fun getClipSourceOperator(): ClipSourceOperator = clipSourceOperator

    /** The entity tree: video entities, clip effects, effects, BGM and transitions, in that order. */
    val lightAsset = Entity("root")
    val inputSources = LinkedHashMap<String, InputSource>()
    val fonts = HashMap<String, String>()
    var background: Triple<Int, String, String>? = null
        private set
    var renderSize: Size? = null
        private set
    val volumes = HashMap<AudioSourceType, Float>()
    val transitions = HashMap<Int, Entity>()
    var player: IPlayer? = null
        private set
    private var listener: ICutStatusCallback? = null
    private val worker = Executors.newSingleThreadScheduledExecutor { Thread(it, "cut-session").apply { isDaemon = true } }

    /** The clips' play time: each clip's duration at its speed. */
    val totalDurationUs: Long
        get() = renderModel?.clipsAssets?.sumOf { (it.duration / (it.speed ?: 1f)).toLong() } ?: 0

    fun updateBackground(fillMode: Int, color: String, path: String) {
        background = Triple(fillMode, color, path)
    }

    fun updateRenderSize(size: Size) {
        renderSize = size
    }

    fun addInputSource(source: InputSource) {
        inputSources[source.key] = source
    }

    fun removeInputSource(key: String) {
        inputSources.remove(key)
    }

    fun addVideoSourceEntity(entity: Entity) = lightAsset.addChild(entity)
    fun addClipEffect(entity: Entity) = lightAsset.addChild(entity)
    fun addEffect(entity: Entity) = lightAsset.addChild(entity)
    fun addBgm(entity: Entity) = lightAsset.addChild(entity)

    fun setTransition(entity: Entity, index: Int) {
        transitions[index] = entity
        lightAsset.addChild(entity)
    }

    fun removeEntity(entity: Entity) {
        lightAsset.children.remove(entity)
    }

    fun registerFont(family: String, style: String, path: String) {
        fonts["$family/$style"] = path
    }

    fun updateVolume(volume: Float, type: AudioSourceType) {
        volumes[type] = volume
    }

    fun seek(timeUs: Long) {}

    fun setCutStatusListener(listener: ICutStatusCallback) {
        this.listener = listener
    }

    fun flush() = flushWithoutDelay()

    /** The chain is ready a frame later (about 30 ms), on the session's thread. */
    fun flushWithoutDelay(flushInGLThread: Boolean = false) {
        worker.schedule({
            listener?.onLightEntityReload(lightAsset)
            listener?.onRenderChainReady()
        }, 30, TimeUnit.MILLISECONDS)
    }

    fun bindPlayer(player: IPlayer?) {
        this.player = player
    }

    fun unbindPlayer(player: IPlayer?) {
        if (this.player == player) this.player = null
    }

    fun release() {
        lightAsset.reset()
        inputSources.clear()
        worker.shutdown()
    }
}

class LAKCutSession : ICutSession() {
    var sourcesInitialised = false
        private set

    fun onInitSource() {
        sourcesInitialised = true
    }

    companion object {
        @JvmStatic
        fun createLAKCutSession() = LAKCutSession()
    }
}
