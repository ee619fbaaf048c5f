/*
 * Kinds of video script, each paired with its string type name.
 */
package com.tencent.mdnf_icreate.event

enum class ScriptType(val typeStr: String) {
    PVP("single_pvp"),
    PVP_MUL("multiple_pvp"),
    DUNGEON_MUL("multiple_dungeon"),
    DUNGEON("single_dungeon"),
    UNKNOWN("unknown")
}
