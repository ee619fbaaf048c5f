/*
 * Times repeated operations in microseconds: start opens one trace, end stamps it and appends it
 * to the list, and print reports the count and average duration. Calls pair start then end, and
 * only one trace is open at a time.
 */
package com.tencent.tavcut.core.report

class TavCutTracing(private val sourceTag: String) {
    private var currentTrace: TraceItem? = null
    private val traces = mutableListOf<TraceItem>()

    fun start(extra: Map<String, String> = emptyMap()) {
        // A second start before end is ignored, so the earlier start time is kept.
        if (currentTrace != null) return
        currentTrace = TraceItem(startTime = System.nanoTime() / 1000, extraInfo = extra)
    }

    fun end() {
        currentTrace?.let {
            it.endTime = System.nanoTime() / 1000
            traces.add(it)
        }
        currentTrace = null
    }

    fun print(): String {
        // Integer division truncates: durations of 10 and 15 µs give an average of 12, and no
        // traces gives 0.
        val average = if (traces.isEmpty()) 0L else traces.sumOf { it.consumed } / traces.size
        return "$sourceTag: totalCount: ${traces.size}, average: ${average}us"
    }

    private inline fun <T> List<T>.sumOf(selector: (T) -> Long): Long {
        var sum = 0L
        for (element in this) {
            sum += selector(element)
        }
        return sum
    }

    data class TraceItem(val startTime: Long = 0, var endTime: Long = 0, val extraInfo: Map<String, String> = emptyMap()) {
        val consumed: Long
            get() = (endTime - startTime)
    }

    companion object {
        const val USAGE_PLAY = "usage_play"
        const val USAGE_SNAPSHOT = "usage_snapshot"
        const val USAGE_EXPORT = "usage_export"

        const val EXTRA_USAGE = "extra_usage"
        const val EXTRA_PTS = "extra_pts"
    }
}
