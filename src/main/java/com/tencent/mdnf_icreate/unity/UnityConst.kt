/*
 * Shared constants for the Unity bridge: a type key, negative error codes, and 200 for success.
 */
package com.tencent.mdnf_icreate.unity

const val UNITY_KEY_TYPE = "type"

/**
 * 错误码
 */
const val ERROR = -404
const val ERROR_TEMPLATE = -103
const val ERROR_NOT_FOUND = -104
const val ERROR_EXPORT = -105
const val ERROR_INIT = -106
const val ERROR_ANALYSE = -107
const val ERROR_PARAMS = -108

/**
 * SDK当前状态不可用
 */
const val ERROR_SDK_DISABLE = -409

/**
 * 成功
 */
const val SUCCESS = 200
