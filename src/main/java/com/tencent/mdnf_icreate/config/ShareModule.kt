/*
 * Optional part of ConfigModel that holds the Douyin share settings.
 */
package com.tencent.mdnf_icreate.config

data class ShareModule(
    val douyin: SharePermissions? = null
)
