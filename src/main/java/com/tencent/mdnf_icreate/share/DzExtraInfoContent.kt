package com.tencent.mdnf_icreate.share

/**
 * No range checks: orientation accepts any Int, not only 0 or 1.
 */
data class DzExtraInfoContent(
    //      时长 秒 必填
    var duration: Long,
    //      高   必填
    var height: Int,
    //      横竖:0 横 1 虚
    var orientation : Int,
    //      宽   必填
    var width : Int)
