/*
 * Declares lookups for URL templates and for configuration values keyed by a group name. The
 * couple-space and mini-home template getters have default bodies returning null, so implementers
 * override them only when they supply those templates.
 */
package com.tencent.filament.zplanservice.proxy.api

import com.tencent.filament.zplanservice.feature.model.FilamentCoupleSceneUrlTemplate
import com.tencent.filament.zplanservice.feature.model.FilamentMiniHomeSceneUrlTemplate
import com.tencent.filament.zplanservice.feature.model.FilamentUrlTemplate

interface IFilamentQQMCProxy {

    /**
     * 获取URL模板
     * 如果没有找到该模板，将会返回null
     */
    fun getUrlTemplate(): FilamentUrlTemplate?

    /**
     * 获取情侣空间URL模板，默认返回null
     */
    fun getCoupleSceneUrlTemplate(): FilamentCoupleSceneUrlTemplate? = null

    /**
     * 获取小窝场景URL模板，默认返回null
     */
    fun getMiniHomeSceneUrlTemplate(): FilamentMiniHomeSceneUrlTemplate? = null

    /**
     * 获取最基础的string数据
     */
    fun getConfigString(groupId: String, fallback: String): String

    /**
     * T is erased at runtime, so configClass carries the target type; the fallback is a String
     * rather than a T.
     */
    fun <T> getConfig(groupId: String, configClass: Class<T>, fallback: String): T?

    fun isSwitchOn(group: String, fallback: Boolean): Boolean
}
