package com.tencent.filament.zplan.data

/** An AI avatar's info. */
class AvatarAIInfo
