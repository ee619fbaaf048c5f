/*
 * Declares four job categories (net, IO, DB and compute), each with an execute method whose delay
 * defaults to 0 and a matching remove method.
 */
package com.tencent.filament.zplanservice.proxy.api

/**
 * Execute methods return a Runnable and remove methods take one, always within the same category.
 */
interface IFilamentThreadPoolProxy {
    /**
     * 执行net的code
     */
    fun executeNetJob(job: Runnable, delayMillis: Long = 0): Runnable

    /**
     * 移除net的code
     */
    fun removeNetJob(job: Runnable)

    /**
     * 执行IO的code
     */
    fun executeIOJob(job: Runnable, delayMillis: Long = 0): Runnable

    /**
     * 移除IO的code
     */
    fun removeIOJob(job: Runnable)

    /**
     * 执行DB的code
     */
    fun executeDBJob(job: Runnable, delayMillis: Long = 0): Runnable

    /**
     * 移除DB的code
     */
    fun removeDBJob(job: Runnable)

    /**
     * 执行计算密集型的code
     */
    fun executeComputeJob(job: Runnable, delayMillis: Long = 0): Runnable

    /**
     * 移除计算密集型的code
     * */
    fun removeComputeJob(job: Runnable)

}
