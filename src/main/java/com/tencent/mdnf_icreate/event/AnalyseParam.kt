/*
 * Bundles a recording's video path, event file path and event string.
 */
package com.tencent.mdnf_icreate.event

data class AnalyseParam(val videoPath: String, val eventPath: String, val eventStr: String)
