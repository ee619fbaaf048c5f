// Stand-in for the engine's GL texture view (a renderer's surface, not rebuilt): a TextureView
// that hands its surface's creation, size changes and destruction to the render listener.
package com.tencent.filament.zplan.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import com.tencent.filament.zplan.listener.IFilamentRenderListener

open class FilamentTextureView(param: FilamentTextureParam) : TextureView(param.context), TextureView.SurfaceTextureListener {
    class FilamentTextureParam(val context: Context, val enableTouch: Boolean? = null)

    private var listener: IFilamentRenderListener? = null
    private var surface: Surface? = null

    init {
        surfaceTextureListener = this
    }

    fun setFilamentRenderListener(listener: IFilamentRenderListener?) {
        this.listener = listener
    }

    fun destroySurface() {
        surface?.let { listener?.onSurfaceDestroyed(it) }
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        val created = Surface(texture)
        surface = created
        listener?.onSurfaceCreate(created, width, height)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        surface?.let { listener?.onSurfaceChanged(it, width, height) }
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        destroySurface()
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
