/*
 * Reports a tracing's summary by writing its printed string to the info log.
 */
package com.tencent.tavcut.core.report

import com.tencent.tavcut.core.render.log.TavLogger

/**
 * 统计上报
 */
object TavCutReporter {
    private const val TAG = "TavCutReporter"

    fun report(tracing: TavCutTracing) {
        TavLogger.i(TAG, tracing.print())
    }
}
