// Stand-in for the light render engine's asset kit components (a renderer, not rebuilt): plain
// holders of the properties that the creators set.
package org.light.lightAssetKit.components

import org.light.lightAssetKit.enums.BackgroundFillMode
import org.light.lightAssetKit.enums.ScaleMode

import com.google.gson.JsonObject
import org.light.lightAssetKit.enums.AudioSourceType
import org.light.lightAssetKit.enums.PAGScaleMode
import org.light.lightAssetKit.enums.ReplaceType

/**
 * Components here hold only fields with defaults and have no behaviour. An Entity keeps whichever
 * instances it is given, getComponent returns the first instance of the requested class, and
 * LightAssetUtils writes each component out as just its simple class name, so none of these field
 * values reach the exported JSON.
 */
open class Component

data class TimeRange(var startTime: Long = 0, var duration: Long = 0)

class TimeOffset : Component() {
    var startOffset = 0L
    var loopCount = 0
    var duration = 0L
}

class ReplaceItem {
    var index = 0
    var sourceIndex = 0
    var replaceType = ReplaceType.Image
    var src: String? = ""
    var interactive = false
    var scaleMode = ScaleMode.LetterBox
    var textReplaceItem = TextReplaceItem()
    var backgroundColor = ""
    var backgroundFillMode = BackgroundFillMode.FillModeNone
}

class TextReplaceItem {
    var fontFamily = ""
    var fontStyle = ""
    var fauxBold = false
    var fauxItalic = false
    var justification = 0
    var applyStroke = false
    var strokeOverFill = false
    var textColor = ""
    var strokeColor = ""
    var strokeWidth = 0f
    var backgroundColor = ""
    var backgroundAlpha = 0
    var tracking = 0f
    var leading = 0f
}

data class Size(var width: Int = 0, var height: Int = 0)

data class Vec2(var x: Float = 0f, var y: Float = 0f)

data class Vec3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)

data class Vec4(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f, var w: Float = 1f)

data class Rect(var top: Float = 0f, var left: Float = 0f, var right: Float = 0f, var bottom: Float = 0f)

class ScreenTransform : Component() {
    var position = Vec3()
    var rotation = Vec4()
    var scale = Vec3(1f, 1f, 1f)
    var anchor = Rect()
    var offset = Rect()
    var pivot = Vec2()
    var objectEnabled = false
    var interactive = false
    var enabled = false
}

class VolumeEffect {
    var startOffset = 0L
    var duration = 0L
    var start = 1f
    var end = 1f
}

class PAGAsset : Component() {
    var src = ""
    var replacement = ArrayList<ReplaceItem>()
    var scaleMode = PAGScaleMode.Stretch
}

class EntityIdentifier : Component() {
    var name = ""
}

class LUTFilter : Component() {
    var src = ""
    var intensity = 1f
}


class Transition : Component() {
    var src = ""
    var firstIndex = 0
    var lastIndex = 1
    var duration = 0L
}

class CustomGraph : Component() {
    var resourcePath = ""
}

class Script : Component() {
    var scriptPath = ""
}

class ExternalRender : Component() {
    var key = ""
    var data = ""
}

class SubAssetComponent : Component() {
    var indexes = ArrayList<Int>()
}

class Image : Component() {
    var src = ""
    var duration = 0L
    var scaleMode = PAGScaleMode.Stretch
}

class Camera : Component() {
    var renderTargetKey = ""
}

class AudioEffect : Component() {
    var preset = ""
}

class Beauty : Component() {
    var deepSmoothAlpha = 0f
    var eyeLightenAlpha = 0f
    var eyePouchAlpha = 0f
    var eyebrowContrastAlpha = 0f
    var faceFeatureBlendFaceAlpha = 0f
    var faceFeatureTeethLutAlpha = 0f
    var imageContrastAlpha = 0f
    var skinColorSlider = 0f
    var wrinkleAlpha = 0f
}

class FaceTracking : Component() {
    var isEnabled = false
    var alignPoints = ArrayList<Int>()
    var faceIndex = ArrayList<Int>()
    var genderBinding = ""
    var isAllFrameDetect = false
    var isRefine = false
    var isWaitFirstFrameDetect = false
    var scalePivotPoint1 = 0
    var scalePivotPoint2 = 0
    var isXAxisRotateTrack = false
    var isXAxisScale = false
    var isXAxisTrack = false
    var isYAxisRotateTrack = false
    var isYAxisScale = false
    var isYAxisTrack = false
    var isZAxisRotateTrack = false
}

class Stretch : Component()

class Smooth : Component()

class FilterGroup : Component()

class AITextureComponent : Component() {
    var aiType = ""
    var aiInputType = ""
    var aiTextureInputParams = JsonObject()
    var isRealTimeResult = false
    var renderTargetList = ArrayList<String>()
}
