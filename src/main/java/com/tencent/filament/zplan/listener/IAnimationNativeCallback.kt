package com.tencent.filament.zplan.listener

/** Handed to the native engine, which calls it. */
interface IAnimationNativeCallback
