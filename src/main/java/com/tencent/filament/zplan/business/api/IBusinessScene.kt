package com.tencent.filament.zplan.business.api

/** A business scene a renderer shows. */
interface IBusinessScene
