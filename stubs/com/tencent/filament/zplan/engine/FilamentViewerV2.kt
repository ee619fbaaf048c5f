// Stand-in for the native 3D viewer, version 2 (a renderer, not rebuilt): an animation file that
// exists loads as one clip of a second, any other as none.
package com.tencent.filament.zplan.engine

import com.tencent.filament.zplan.animation.FilamentAnimation
import java.io.File

class FilamentViewerV2 {
    fun loadAnimation(path: String): Array<FilamentAnimation> =
        if (File(path).isFile) arrayOf(FilamentAnimation(path, 1.0)) else emptyArray()
}
