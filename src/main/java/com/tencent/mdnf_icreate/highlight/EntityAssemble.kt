/*
 * Maps an int to a CreationRequest by position, not by value.
 */
package com.tencent.mdnf_icreate.highlight

/**
 * 转换为[CreationRequest]对象
 */
fun Int.toCreationRequest() = CreationRequest.values().let {
    // 0 gives UNKNOWN and 2 gives MULTI_VIDEO; negatives or 4 and above give UNKNOWN.
    if (this >= 0 && it.size > this) {
        it[this]
    } else {
        CreationRequest.UNKNOWN
    }
}
