/*
 * Turns an int color into a "#RRGGBBFF" string.
 */
package com.tencent.icreate.render.ext

import com.tencent.videocut.utils.ColorUtils

/**
 * 转32位颜色字符串，以#开头，透明度默认为FF
 */
fun ColorUtils.parseColorTo32Str(color: Int): String {
    // The mask drops the input's top byte: 0x80123456 gives "#123456FF".
    return String.format("#%06XFF", 0xFFFFFF and color)
}
