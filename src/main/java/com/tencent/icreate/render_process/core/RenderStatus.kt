/*
 * Stage codes sent as the first argument of progress callbacks.
 */
package com.tencent.icreate.render_process.core

enum class RenderStatus(val status: Int) {
    LIGHT(0),      // 下载资源中
    RENDERING(1)   // 渲染中
}
