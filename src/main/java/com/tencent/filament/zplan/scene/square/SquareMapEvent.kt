package com.tencent.filament.zplan.scene.square

/** An event of the square map scene, by its name. */
open class SquareMapEvent(val name: String)
