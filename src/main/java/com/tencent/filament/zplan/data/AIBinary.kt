package com.tencent.filament.zplan.data

/** An AI avatar's speech animation: frames of oneFrameBytes bytes at fps. */
class AIBinary(val aiData: ByteArray, val fps: Int, val oneFrameBytes: Int)
