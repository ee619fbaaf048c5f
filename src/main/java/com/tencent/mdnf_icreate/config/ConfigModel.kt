/*
 * Response body of the get_config request, which SetupSDK.parseConfig reads.
 */
package com.tencent.mdnf_icreate.config

data class ConfigModel(
    val debugMode: Boolean = false,
    val enableSDK: Boolean = true,
    val modifyTime: String?,
    val shareModule: ShareModule? = null
)
