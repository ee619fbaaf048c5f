package com.tencent.filament.zplan.data

/** A pinch-face item the viewer applies. */
class ZPlanPinchFaceModel
