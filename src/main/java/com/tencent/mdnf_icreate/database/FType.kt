/*
 * Video categories, each holding the string stored in Ftype.
 */
package com.tencent.mdnf_icreate.database

/**
 * 视频类型，单人Pvp/单人副本
 */
enum class FType(val typeStr: String) {
    PVP("single_pvp"),
    Dungeon("single_dungeon"),
    Unknown("unknown")
}
