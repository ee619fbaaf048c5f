/*
 * Mutable holders whose defaults make CameraParams() a complete camera: eye at (0,0,1) looking at
 * the origin with y up, fov 45, aspect 1, near 0.05, far 1000, and an "ORBIT" manipulator.
 */
package com.tencent.filament.zplan.avatar

/** A scene's camera, as the engine takes it. */
class CameraParams(
    var exposure: Exposure = Exposure(),
    var lookAt: LookAt = LookAt(),
    var projection: FovProjection = FovProjection(),
    var manipulator: Manipulator = Manipulator()
)

/**
 * Holds no settings.
 */
class RendererParams

class LightsParams

class FovProjection(
    var fov: Float = 45f,
    var aspect: Float = 1f,
    var far: Float = 1000f,
    var near: Float = 0.05f,
    var direction: String = "Vertical"
)

/**
 * Kotlin evaluates default arguments on every call, so each instance gets its own arrays. Arrays
 * passed in are kept, not copied.
 */
class LookAt(
    var eye: FloatArray = floatArrayOf(0f, 0f, 1f),
    var center: FloatArray = floatArrayOf(0f, 0f, 0f),
    var up: FloatArray = floatArrayOf(0f, 1f, 0f)
)

class Manipulator(
    var mode: String = "ORBIT",
    var freeFlight: FreeFlight = FreeFlight(),
    var orbit: Orbit = Orbit()
)

/**
 * All speeds, angles and durations default to zero except maxSpeed, which is 1.
 */
class FreeFlight(
    var maxSpeed: Float = 1f,
    var reverseMouse: Int = 0,
    var freeFlightStartPitch: Float = 0f,
    var freeFlightStartYaw: Float = 0f,
    var translation: FloatArray = floatArrayOf(0f, 0f),
    var maxSpeedDurationInSeconds: Float = 0f
)

/**
 * Defaults to a one-element array holding 0.1.
 */
class Orbit(var orbitZoomDeltaSensitivity: FloatArray = floatArrayOf(0.1f))
