/*
 * The caller sets the start and end times, and the cost is derived from them.
 */
package com.tencent.filament.zplan.statistic

/** One timed step of a renderer's start-up, in milliseconds. */
class Step {
    var startTime: Long = 0
    var endTime: Long = 0
    /**
     * Computed on each read: with startTime 1500 and endTime 1750 it is 250, and it is negative
     * while endTime is still 0.
     */
    val timeCost: Long
        get() = endTime - startTime

    companion object {
        val currentTimeMillis: Long
            get() = System.currentTimeMillis()
    }

    override fun toString(): String = "Step(start=$startTime, end=$endTime, cost=$timeCost)"
}
