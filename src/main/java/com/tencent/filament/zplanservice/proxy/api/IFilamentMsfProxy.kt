package com.tencent.filament.zplanservice.proxy.api

import com.tencent.filament.zplanservice.proxy.listener.IZPlanMsfListener

/**
 * Request payload is a String, not bytes; results arrive via the listener.
 */
interface IFilamentMsfProxy {
    /**
     * 通过MSF拉取数据
     * @param command 请求的command
     * @param reqData 请求数据
     * @param listener 回调数据
     */
    fun request(
        command: String,
        reqData: String,
        listener: IZPlanMsfListener
    )
}
