/*
 * Holds nullable role, job, growth, ranking and adventure-union details of a game player, with
 * extra data kept as a string.
 */
package com.tencent.mdnf_icreate.event

data class GameInfo(
    val AdventureUnionLevel: Int?,
    val AdventureUnionName: String?,
    val GrowType: Int?,
    val Job: Int?,
    val LastJob: String?,
    val RoleId: String?,
    val RoleName: String?,
    val SecondGrowType: Int?,
    val Vopenid: String?,
    val WorldId: Int?,
    val ProfilePicture: String?,
    val RankingLevel: String?,
    val Ext: String?,
)
