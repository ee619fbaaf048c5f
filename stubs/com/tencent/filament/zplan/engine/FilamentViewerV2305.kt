// Stand-in for the native 3D viewer of the 2305 app (a renderer, not rebuilt).
package com.tencent.filament.zplan.engine

class FilamentViewerV2305
