/*
 * Renders an Android View off-screen into one reused ARGB_8888 bitmap and copies its pixels into a
 * ByteBuffer. configure sets exact or wrap-content layout params and lets the caller adjust the
 * view, and draw then measures, lays out and paints the view with a 1px inset and returns the
 * bytes. The bitmap is kept between calls and resized in place when it can be; shrinkToFit frees
 * spare allocation and close recycles it.
 */
package com.tencent.filament.zplanservice.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import java.io.Closeable
import java.nio.ByteBuffer
import kotlin.math.max

class ViewRenderer<V : View>(private var view: V) : Closeable {
    private fun createBitmap(width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    private var bitmap: Bitmap? = null

    /**
     * True both before any bitmap exists and after close.
     */
    val isClosed get() = bitmap?.isRecycled ?: true

    fun getWidth() = bitmap?.width ?: 0

    fun getHeight() = bitmap?.height ?: 0

    fun getByteCount() = bitmap?.byteCount ?: 0

    private fun resizeBitmap(newWidth: Int, newHeight: Int): Bitmap {
        val bitmap = bitmap?.let {
            try {
                // 大小对了直接复用
                if (it.width == newWidth && it.height == newHeight) {
                    return it
                }
                // reconfigure keeps the existing allocation; if the new size needs more bytes than
                // it holds, it throws IllegalArgumentException and a new bitmap is made.
                it.reconfigure(newWidth, newHeight, Bitmap.Config.ARGB_8888)
                return it
            } catch (e: IllegalArgumentException) {
                it.recycle()
                createBitmap(newWidth, newHeight)
            }
        } ?: createBitmap(newWidth, newHeight)
        this.bitmap = bitmap
        return bitmap;
    }

    fun configure(newWidth: Int, newHeight: Int, block: (V) -> Unit) {
        if (newWidth > 0 && newHeight > 0) {
            resizeBitmap(newWidth, newHeight)
        }
        view.layoutParams = ViewGroup.LayoutParams(
            if (newWidth > 0) newWidth else ViewGroup.LayoutParams.WRAP_CONTENT,
            if (newHeight > 0) newHeight else ViewGroup.LayoutParams.WRAP_CONTENT
        )
        block(view)
    }

    fun draw(inputBuffer: ByteBuffer? = null): ByteBuffer {
        val layoutParams = view.layoutParams//获取view的布局参数
        // WRAP_CONTENT is negative, so it goes to the unspecified measure path below.
        var width = layoutParams?.width ?: bitmap?.width ?: 0
        var height = layoutParams?.height ?: bitmap?.height ?: 0
        val measuredWidth = if (width > 0) View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val measuredHeight = if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(measuredWidth, measuredHeight)
        if (width <= 0) {
            // shadow占1px + 1px border
            width = max(view.measuredWidth + 2, 3)
        }
        if (height <= 0) {
            // shadow占1px + 1px border
            height = max(view.measuredHeight + 2, 3)
        }
        view.layout(0, 0, width, height)
        val bitmap = resizeBitmap(width, height)
        // The reused bitmap still holds the last frame, so it is cleared to transparent.
        bitmap.eraseColor(0)
        // 1，1偏移：显示SHADOW用
        val canvas = Canvas(bitmap).apply {
            translate(1f, 1f)
            clipRect(
                0, 0,
                width - 2,
                height - 2
            )
        }
        view.draw(canvas)
        // inputBuffer is reused only if its remaining space fits every pixel byte; 42x20 needs
        // 3360 bytes.
        val buffer = if (inputBuffer == null || bitmap.byteCount > inputBuffer.remaining()) {
            ByteBuffer.allocate(bitmap.byteCount)
        } else {
            inputBuffer
        }
        // Writing starts at the buffer's position and advances it, so the returned buffer is not
        // flipped.
        bitmap.copyPixelsToBuffer(buffer)
        return buffer
    }

    fun shrinkToFit() {
        bitmap?.apply {
            // 省内存：缩小缓冲区尺寸，实际用的内存 = 元素个数 * 元素大小
            if (allocationByteCount == byteCount) {
                // 内存没剩余，不用处理
                return
            }
            val width = width
            val height = height
            recycle()
            // 重新分配，回收现有buffer
            bitmap = createBitmap(width, height)
        }
    }

    override fun close() {
        // The reference is kept, so isClosed reports true afterwards.
        bitmap?.recycle()
    }
}
