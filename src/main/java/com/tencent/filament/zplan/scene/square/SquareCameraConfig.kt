/*
 * Builds the square scene's Filament camera: getSquareCamera combines exposure, a vertical-FOV
 * projection, a fixed look-at pose and a free-flight manipulator into one CameraParams, and only
 * the aspect ratio comes from the caller. The UE_ constants keep the source camera values next to
 * the converted ones.
 */
package com.tencent.filament.zplan.scene.square

import com.tencent.filament.zplan.avatar.CameraParams
import com.tencent.filament.zplan.avatar.Exposure
import com.tencent.filament.zplan.avatar.FovProjection
import com.tencent.filament.zplan.avatar.FreeFlight
import com.tencent.filament.zplan.avatar.LookAt
import com.tencent.filament.zplan.avatar.Manipulator
import com.tencent.filament.zplan.avatar.Orbit

/**
 * square摄像机参数配置
 */
object SquareCameraConfig {

    // 记录从UE获得的相机配置,方便手动更改转换为Filament的代码
    const val UE_SQUARE_CAMERA_FOV = 5f

    const val UE_SQUARE_CAMERA_ROTATION_X = 0f

    const val UE_SQUARE_CAMERA_ROTATION_Y = -25f

    const val UE_SQUARE_CAMERA_ROTATION_Z = -90f

    const val UE_SQUARE_CAMERA_LOCATION_X = 0f

    const val UE_SQUARE_CAMERA_LOCATION_Y = 1950f

    const val UE_SQUARE_CAMERA_LOCATION_Z = 980f

    /**
     * Minus 25 degrees in radians, about -0.436, which matches the UE Y rotation; it is used as
     * the free-flight starting pitch.
     */
    const val CAMERA_START_PITCH = (-25 * Math.PI / 180).toFloat()

    /**
     * Evaluated on each read, so every access builds a new CameraParams with a square 1:1 aspect.
     */
    val squareAvatarCamera: CameraParams
        get() = getSquareCamera(1f)

    fun getSquareCamera(aspect: Float): CameraParams {
        val exposure = Exposure(
            aperture = 16,
            shutterSpeed = 0.008,
            sensitivity = 100.0
        )
        // Uses the same 5-degree field of view as UE_SQUARE_CAMERA_FOV, applied vertically so the
        // horizontal extent follows the aspect ratio.
        val projection = FovProjection(
            fov = 5f,
            aspect = aspect,
            far = 1000f,
            near = 0.05f,
            direction = "Vertical"
        )
        // Eye y 9.8 and z 19.5 equal the UE Z and Y locations divided by 100. Center minus eye is
        // a unit vector tilted 25 degrees downward, and up is (0, cos 25°, -sin 25°).
        val lookAt = LookAt(
            eye = floatArrayOf(
                1.1622908e-06f,
                9.8f,
                19.500002f
            ),
            center = floatArrayOf(
                1.1082707e-06f,
                9.377382f,
                18.593695f
            ),
            up = floatArrayOf(
                -2.5190017e-08f,
                0.9063078f,
                -0.42261833f
            )
        )
        val manipulator = Manipulator(
            mode = "FREE_FLIGHT",
            freeFlight = FreeFlight(
                maxSpeed = 1f,
                reverseMouse = 1,
                freeFlightStartPitch = CAMERA_START_PITCH,
                freeFlightStartYaw = 0f,
                translation = floatArrayOf(0.00008f, 0.00006f),
                maxSpeedDurationInSeconds = 0f
            ),
            orbit = Orbit(orbitZoomDeltaSensitivity = floatArrayOf(0.1f))
        )
        return CameraParams(
            exposure = exposure,
            lookAt = lookAt,
            projection = projection,
            manipulator = manipulator
        )
    }
}
