package com.tencent.filament.zplan.avatar

/**
 * @param aperture ISO aperture default： 16
 * @param sensitivity ISO sensitivity default： 100
 * @param shutterSpeed ISO shutter speed default： 1/125
 */
class Exposure(
    var aperture: Int = 16,
    var sensitivity: Double = 100.0,
    var shutterSpeed: Double = 1.0 / 125
)
