/*
 * Declares the event-analysis flow: build parameters for a script type, analyse one or many, and
 * return video scripts or an error code through callbacks.
 */
package com.tencent.mdnf_icreate.event.api

import com.tencent.mdnf_icreate.event.AnalyseParam
import com.tencent.mdnf_icreate.event.ScriptType
import com.tencent.mdnf_icreate.event.VideoScript

/**
 * icreate在进行事件分析时候的一些数据处理，包括创建参数、分析、成功失败后的回调。
 */
interface IEventSolver {
    /**
     * 单个事件视频分析
     */
    fun singleAnalyse(params : AnalyseParam)
    /**
     * 多个数据的数据分析：
     * 这里创建多个参数，然后分析多个参数，再返回一个视频脚本列表
     */
    fun createMulParams(type : ScriptType) : List<AnalyseParam>
    /**
     * Error callback precedes success here, unlike IEventAnalyse.mulEventAnalyse.
     */
    fun mulAnalyse(type : ScriptType, params : List<AnalyseParam>, onError: (errorCode : Int, errorMsg : String) -> Unit, onSuccess : (taskResult : List<VideoScript?>?)->Unit)



    fun checkMomentsResult(request: Int, extraParamsStr: String?, identifier: String)
}
