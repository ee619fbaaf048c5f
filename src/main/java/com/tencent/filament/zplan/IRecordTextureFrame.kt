/*
 * Receives a captured frame as a single integer texture id instead of pixel bytes.
 */
package com.tencent.filament.zplan

interface IRecordTextureFrame {
    fun onRecordTexture(textureId: Int)
}
