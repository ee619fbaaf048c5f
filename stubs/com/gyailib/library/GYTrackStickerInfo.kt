// Stand-in for the face-tracking library's sticker result type (a renderer's, not rebuilt).
package com.gyailib.library

class GYTrackStickerInfo
