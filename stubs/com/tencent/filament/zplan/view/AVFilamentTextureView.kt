// Stand-in for the engine's GL texture view of audio-video chat (a renderer's surface, not rebuilt).
package com.tencent.filament.zplan.view

open class AVFilamentTextureView(param: FilamentTextureParam) : FilamentTextureView(param)
