/*
 * Both classes are declared empty, with no fields or constructor parameters.
 */
package com.tencent.filament.zplan.scene.minihome.model

// The mini-home scene's decoration data, as its callbacks carry it.

class DecorateInfo

class DecorateScreenPosition
