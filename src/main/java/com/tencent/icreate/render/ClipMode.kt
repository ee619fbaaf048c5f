/*
 * Each fill mode carries a fixed int code in target, for code that needs the mode as a number.
 */
package com.tencent.icreate.render

/** How media fill the canvas: cropped to it, or kept whole. */
enum class ClipMode(val target: Int) {
    CROP(0),
    ORIGIN(1)
}
