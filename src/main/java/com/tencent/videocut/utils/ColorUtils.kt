package com.tencent.videocut.utils

/** Colour helpers; the render kit adds its own as extensions. */
object ColorUtils
