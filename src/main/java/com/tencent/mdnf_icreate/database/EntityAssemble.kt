/*
 * Column names of the t_video table, shared by the schema, plus a lookup from a stored type string
 * back to FType.
 */
package com.tencent.mdnf_icreate.database

const val KEY_ID = "Fid"
const val KEY_STATUS = "Fstatus"
const val KEY_TYPE = "Ftype"
const val KEY_VIDEO_FILE = "Fvideo_file"
const val KEY_EVENT_FILE = "Fevent_file"
const val KEY_START_TIME = "Fstart_time"
const val KEY_SCORE = "Fscore"
const val KEY_ADD_TIME = "Fadd_time"
const val KEY_MODIFY_TIME = "Fmodify_time"

/**
 * Compares against each typeStr and falls back to Unknown; "single_pvp" gives PVP.
 */
fun String.toFType(): FType {
    return FType.values()
        .firstOrNull { this == it.typeStr }
        ?: FType.Unknown
}
