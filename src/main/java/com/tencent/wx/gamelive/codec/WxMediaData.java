package com.tencent.wx.gamelive.codec;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A round's data collector. The native half behind the pointer receives the encoded audio and
 * video from the render, keeps the marked parts and muxes them into an mp4. This half keeps the
 * marks and works out where each event lies in the produced video.
 */
public class WxMediaData {
    /** The whole round is kept. */
    public static final int RECORD_MODE_ROUND = 1;
    /** Only the windows around segment events are kept. */
    public static final int RECORD_MODE_SEGMENT = 2;

    private static class Mark {
        final String uuid;
        final long timeMs;
        final long startMs;
        final long endMs;
        final boolean segment;

        Mark(String uuid, long timeMs, long startMs, long endMs, boolean segment) {
            this.uuid = uuid;
            this.timeMs = timeMs;
            this.startMs = startMs;
            this.endMs = endMs;
            this.segment = segment;
        }
    }

    private final int mRecordMode;
    private final long mStartMs = SystemClock.elapsedRealtime();
    private final List<Mark> mMarks = new ArrayList<>();
    private long mStopMs = -1;
    private long mNativePtr;

    public WxMediaData(String roundDir, int recordMode) {
        mRecordMode = recordMode;
        mNativePtr = nativeCreate(roundDir, recordMode);
    }

    public int recordMode() {
        return mRecordMode;
    }

    /** GOPs kept before an event, so that a window can start before its mark. */
    public void setGopCacheSize(int gopCacheSize) {
        nativeSetGopCacheSize(mNativePtr, gopCacheSize);
    }

    public long getNativeDataCollectorPtr() {
        return mNativePtr;
    }

    private long now() {
        return SystemClock.elapsedRealtime() - mStartMs;
    }

    /** Keeps [t + preSec, t + postSec] around now (preSec is 0 or negative). */
    public synchronized void markSegmentEvent(String uuid, int preSec, int postSec) {
        long t = now();
        Mark mark = new Mark(uuid, t, Math.max(0, t + preSec * 1000L), t + postSec * 1000L, true);
        mMarks.add(mark);
        nativeMarkEvent(mNativePtr, mark.startMs, mark.endMs);
    }

    /** A point mark: it counts only when it falls inside a kept window. */
    public synchronized void markNormalEvent(String uuid) {
        long t = now();
        mMarks.add(new Mark(uuid, t, t, t, false));
    }

    /** The kept windows, clipped to the recording and merged where they overlap, in order. */
    private List<long[]> windows() {
        List<long[]> windows = new ArrayList<>();
        for (Mark m : mMarks) {
            if (!m.segment) continue;
            long start = Math.min(m.startMs, mStopMs);
            long end = Math.min(m.endMs, mStopMs);
            if (end > start) windows.add(new long[]{start, end});
        }
        windows.sort((a, b) -> Long.compare(a[0], b[0]));
        List<long[]> merged = new ArrayList<>();
        for (long[] w : windows) {
            long[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
            if (last != null && w[0] <= last[1]) {
                last[1] = Math.max(last[1], w[1]);
            } else {
                merged.add(w);
            }
        }
        return merged;
    }

    private void stop() {
        if (mStopMs < 0) mStopMs = now();
    }

    /** uuid to ms inside the produced video. */
    public synchronized Map<String, Long> getAllEventTime() {
        stop();
        Map<String, Long> times = new LinkedHashMap<>();
        if (mRecordMode != RECORD_MODE_SEGMENT) {
            for (Mark m : mMarks) times.put(m.uuid, Math.min(m.timeMs, mStopMs));
            return times;
        }
        List<long[]> windows = windows();
        for (Mark m : mMarks) {
            long before = 0;
            for (long[] w : windows) {
                if (m.timeMs >= w[0] && m.timeMs <= w[1]) {
                    times.put(m.uuid, before + m.timeMs - w[0]);
                    break;
                }
                before += w[1] - w[0];
            }
        }
        return times;
    }

    /** 0 on success, the file then exists at mp4Path. */
    public synchronized int startMuxer(String mp4Path) {
        stop();
        List<long[]> windows = mRecordMode == RECORD_MODE_SEGMENT ? windows() : new ArrayList<>();
        long[] flat = new long[windows.size() * 2];
        for (int i = 0; i < windows.size(); i++) {
            flat[2 * i] = windows.get(i)[0];
            flat[2 * i + 1] = windows.get(i)[1];
        }
        return nativeStartMuxer(mNativePtr, mp4Path, flat);
    }

    public synchronized void release() {
        if (mNativePtr != 0) nativeRelease(mNativePtr);
        mNativePtr = 0;
    }

    private native long nativeCreate(String roundDir, int recordMode);

    private native void nativeSetGopCacheSize(long ptr, int gopCacheSize);

    private native void nativeMarkEvent(long ptr, long startMs, long endMs);

    private native int nativeStartMuxer(long ptr, String mp4Path, long[] windowsMs);

    private native void nativeRelease(long ptr);
}
