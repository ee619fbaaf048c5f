/*
 * Detects whether a Handler's looper is stuck by posting itself and timing how long it takes to
 * run. scheduleCheckBlock marks a check as pending, records the uptime and posts; run, executed on
 * the looper's thread, marks the check complete and restores the initial wait time. Callers poll
 * isOverdue or getHandlerCheckerState afterwards.
 */
package com.dravovik.crashsight.crashreport.crash.threadmonitor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class HandlerChecker implements Runnable {
    public static final int WAITING = 1;
    public static final int COMPLETED = 0;
    public static final int OVERDUE = 3;
    private final Handler mHandler;
    private final String mName;
    private long mWaitTime;
    private final long mWaitTimeInitial;
    private long mStartTime;
    private boolean mCompleted;

    HandlerChecker(Handler handler, String name, long waitTime) {
        mHandler = handler;
        mName = name;
        mWaitTime = waitTime;
        mWaitTimeInitial = waitTime;
        // Starts as completed so the first scheduleCheckBlock is not skipped.
        mCompleted = true;
    }

    /**
     * Schedules to check if a handler is blocked.
     */
    public void scheduleCheckBlock() {
        if (!mCompleted) {
            return; // we already have a check in flight, so no need
        }
        mCompleted = false;
        mStartTime = SystemClock.uptimeMillis();
        mHandler.post(this);
    }

    /** Returns true if the pending check has not completed within the wait time. */
    public boolean isOverdue() {
        // Uses a strict comparison: with start 1000 and wait 500 this is false at 1500 and true
        // from 1501, while getHandlerCheckerState already reports OVERDUE at 1500.
        return !mCompleted && (SystemClock.uptimeMillis() > mStartTime + mWaitTime);
    }

    public int getHandlerCheckerState() {
        if (mCompleted) {
            return COMPLETED;
        } else if (SystemClock.uptimeMillis() - mStartTime < mWaitTime) {
            return WAITING;
        } else
            return OVERDUE;
    }

    public Thread getThread() {
        return mHandler.getLooper().getThread();
    }

    public String getName() {
        return mName;
    }

    public Looper getLooper() {
        return mHandler.getLooper();
    }

    @Override
    public void run() {
        mCompleted = true;
        restoreHandlerState();
    }

    /**
     * A changed wait lasts only until the next run, which resets it to the constructor value.
     */
    public void setmWaitTime(long time) {
        this.mWaitTime = time;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void restoreHandlerState() {
        mWaitTime = mWaitTimeInitial;
    }
}
