/*
 * Declares database operations: looking up stored video records by script type and checking one
 * analysis result against its analysis parameters.
 */
package com.tencent.mdnf_icreate.event.api

import com.tencent.mdnf_icreate.database.AICVideoRecord
import com.tencent.mdnf_icreate.event.AnalyseParam
import com.tencent.mdnf_icreate.event.ScriptType
import com.tencent.mdnf_icreate.event.VideoScript

/**
 * 数据库的一些操作
 */
interface IDatabaseSolver {
    fun findMulByType(type : ScriptType):List<AICVideoRecord>
    fun checkSingleScript(analyseResult : List<VideoScript?>?,params : AnalyseParam) : Boolean

}
