/*
 * Non-null pairing of account ID and platform; equality compares both fields.
 */
package com.tencent.icreate_unity_share.entity

data class SharePlatformAccount(
    val accountId: String,
    val platform: String
)
