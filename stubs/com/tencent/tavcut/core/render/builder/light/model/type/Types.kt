// Stand-in for the video edit SDK's clip and voice types (a renderer, not rebuilt).
package com.tencent.tavcut.core.render.builder.light.model.type

enum class ClipType { VIDEO, PHOTO }

enum class VoiceEnum { NONE }
