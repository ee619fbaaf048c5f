/*
 * Every type here, including the two nested in SquareAvatarData, is declared with no members.
 */
package com.tencent.filament.zplan.scene.square

// The square map scene's value types, which its events and objects carry.

class ObjectType

class ObjectState

class ObjectTapType

class Location

class ViewportInfo

class SquareLoadObjectStatistics

class SquareMapSceneHelper

class SquareAvatarData {
    class ExtraActorData

    class AvatarAnim
}
