/*
 * Sends a named event with optional string data and a tracing context onward.
 */
package com.tencent.filament.zplan.render

import com.tencent.zplan.zplantracing.ZPlanSpanContext

interface IEventDispatcher {
    fun dispatch(event: String, data: String?, zplanSpanContext: ZPlanSpanContext?)
}
