package com.tencent.filament.zplan.app.impl

/** The native app's thread handler. */
class FilamentThreadHandler
