/*
 * toColorTypeString maps 0 to "SRGB", 1 to "LINEAR", and any other value, such as 5, to "UNKNOWN".
 */
package com.tencent.filament.zplan.avatar.model

/** How a colour's values are meant: sRGB or linear. */
enum class ColorType(val value: Int) {
    SRGB(0),
    LINEAR(1);

    companion object {
        fun toColorTypeString(value: Int): String = values().firstOrNull { it.value == value }?.name ?: "UNKNOWN"
    }
}
