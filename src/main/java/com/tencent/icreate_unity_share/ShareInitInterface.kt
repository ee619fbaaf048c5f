/*
 * Inputs the app supplies for sharing: the bucket settings as a plain key-value map, and the
 * sharer as a ShareEntity.
 */
package com.tencent.icreate_unity_share

import com.tencent.icreate_unity_share.entity.ShareEntity

/** What the app gives the share module: the storage bucket and the sharing user. */
interface ShareInitInterface {
    fun cosInfo(): Map<String, Any>
    fun shareInfo(): ShareEntity
}
