// Stand-in for the light render engine's asset kit enums (a renderer, not rebuilt).
package org.light.lightAssetKit.enums

enum class AudioSourceType { BGM }

enum class PAGScaleMode { Stretch, Zoom }

enum class ReplaceType { Image, FilterReplacement, Text }

enum class ScaleMode { LetterBox }

enum class BackgroundFillMode { FillModeNone, SolidColorFill }
