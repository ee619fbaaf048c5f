package com.tencent.filament.zplan.scene.couple.config

/** An object's place in the couple scene. */
class Transform
