package com.tencent.filament.zplanservice.proxy.api

/**
 * reportToDT params may be omitted; reportAppStart defaults to a no-op.
 */
interface IFilamentReportProxy {

    /**
     * 上报数据到DT
     * @param eventCode DT事件code
     * @param params 参数列表
     */
    fun reportToDT(eventCode: String, params: Map<String, String>? = null)

    /**
     * 上报APP行为，默认不做处理
     * @param type 行为类型
     */
    fun reportAppStart(type: String) {

    }

}
