/*
 * Holds a native library's path and name, with loading on by default.
 */
package com.tencent.tavcut.core.config

data class DynamicSoConfig(
    val soPath: String,
    val soName: String,
    val needLoad: Boolean = true
)
