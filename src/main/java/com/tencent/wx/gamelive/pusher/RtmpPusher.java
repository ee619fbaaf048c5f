/*
 * Moves encoded video from the caller's thread to a pusher thread. The send methods run under the
 * object lock and fill a bounded queue. run drains that queue into RtmpTransport and reports
 * frames and bytes about once a second. Calls go init, startPublish, sendSpsPps, then frames, with
 * uninit last. A full queue throws everything back to the parameter sets and lowers mBitrate.
 */
package com.tencent.wx.gamelive.pusher;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mars.ilink.xlog.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rtmp.RtmpTransport;

/**
 * Pushes H.264 video to an RTMP URL. Frames come in Annex-B and go out as length-prefixed NAL
 * units through a bounded queue on the pusher's own thread; nothing is sent until the parameter
 * sets and a key frame have arrived. No audio is sent.
 */
public class RtmpPusher {
    private static final String TAG = "RtmpPusher";
    /**
     * Number of packets that may wait for the pusher thread; when a frame finds the queue full,
     * sendH264VideoData flushes it.
     */
    private static final int QUEUE_CAPACITY = 60;
    /**
     * Values passed to onConnectEvent: connecting before open, publishing once open succeeds, and
     * closed after a failed open or a write error.
     */
    private static final int EVENT_CONNECTING = 1;
    private static final int EVENT_PUBLISHING = 2;
    private static final int EVENT_CLOSED = 3;
    private static final int STREAM_EVENT_BITRATE = 1;

    private static class Packet {
        /**
         * 'C' for parameter sets, 'K' for key frames and 'P' for other frames; only K and P count
         * as frames in the report.
         */
        final char type;
        final long ptsMs;
        final byte[] data;

        Packet(char type, long ptsMs, byte[] data) {
            this.type = type;
            this.ptsMs = ptsMs;
            this.data = data;
        }
    }

    private String mUrl;
    private int mBitrate;
    private String mExtraSetting;
    private volatile OnRtmpPushEvent mListener;
    private final LinkedBlockingQueue<Packet> mQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
    private final RtmpTransport mTransport = new RtmpTransport();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Thread mThread;
    private volatile boolean mRunning;
    private byte[] mConfig;
    private boolean mKeyFrameSeen;
    /**
     * Only the latest text is kept, so a second sendSEI before a frame replaces the first.
     */
    private String mPendingSei;
    private int mFramesSent;

    public int init(String url, String sdkDir, int bitrate) {
        mUrl = url;
        mBitrate = bitrate;
        return 0;
    }

    public void setOnRtmpPushEvent(OnRtmpPushEvent listener) {
        mListener = listener;
    }

    public void setExtraSetting(String setting) {
        mExtraSetting = setting;
        Log.i(TAG, "setExtraSetting: " + setting);
    }

    public synchronized void startPublish() {
        // The check and the set happen under the lock, so two callers cannot start two threads; a
        // failed open clears mRunning in run, so a later call can start again.
        if (mRunning) return;
        mRunning = true;
        mThread = new Thread(this::run, TAG);
        mThread.start();
    }

    /**
     * Connection events reach the listener on the main thread, after the task that started the
     * push (and set its state) has finished.
     */
    private void event(int event) {
        mMainHandler.post(() -> {
            OnRtmpPushEvent l = mListener;
            if (l != null) l.onConnectEvent(event);
        });
    }

    private void run() {
        event(EVENT_CONNECTING);
        if (!mTransport.open(mUrl)) {
            Log.e(TAG, "bad rtmp url: " + mUrl);
            event(EVENT_CLOSED);
            mRunning = false;
            return;
        }
        event(EVENT_PUBLISHING);
        long reportAt = System.currentTimeMillis() + 1000;
        long bytesAtReport = 0;
        try {
            while (mRunning) {
                // The 100 ms timeout bounds how long a cleared mRunning goes unnoticed, and it
                // lets reports fire while no packets come.
                Packet p = mQueue.poll(100, TimeUnit.MILLISECONDS);
                if (p != null && mRunning) {
                    mTransport.write(p.type, p.ptsMs, p.data);
                    if (p.type != 'C') mFramesSent++;
                }
                long now = System.currentTimeMillis();
                if (now >= reportAt && mRunning) {
                    report(mFramesSent, mTransport.bytesSent - bytesAtReport);
                    mFramesSent = 0;
                    bytesAtReport = mTransport.bytesSent;
                    reportAt = now + 1000;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "push failed: " + e);
            event(EVENT_CLOSED);
            mRunning = false;
        }
        mTransport.close();
    }

    private void report(int fps, long bytes) {
        OnRtmpPushEvent l = mListener;
        if (l == null) return;
        JSONObject json = new JSONObject();
        try {
            json.put("avg_video_fps", fps);
            json.put("video_bytes", bytes);
            // This is the bytes of an interval of about one second times eight, so 250,000 bytes
            // gives 2,000,000.
            json.put("video_bitrate", bytes * 8);
            json.put("queue_size", mQueue.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        l.onRtmpDataReportEvent(json.toString());
    }

    private static byte[] bytes(ByteBuffer buf, int size) {
        // Reads through a duplicate so the caller's buffer position stays where it was; a size
        // above the remaining bytes is cut down to them.
        ByteBuffer b = buf.duplicate();
        byte[] out = new byte[Math.min(size, b.remaining())];
        b.get(out);
        return out;
    }

    /** Splits Annex-B data at its start codes. */
    static List<byte[]> nalUnits(byte[] annexB) {
        List<byte[]> nals = new ArrayList<>();
        // start stays -1 until the first start code, so any bytes before that code are dropped.
        int start = -1;
        int i = 0;
        while (i + 2 < annexB.length) {
            // The three-byte test runs first; on 00 00 00 01 it fails at the third byte and the
            // four-byte test matches. For example, 00 00 00 01 67 42 00 00 01 68 yields {67 42}
            // and {68}.
            int codeLen = annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1 ? 3
                    : (i + 3 < annexB.length && annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 0 && annexB[i + 3] == 1 ? 4 : 0);
            if (codeLen > 0) {
                if (start >= 0) nals.add(java.util.Arrays.copyOfRange(annexB, start, i));
                i += codeLen;
                start = i;
            } else {
                i++;
            }
        }
        // Input with no start code at all becomes one NAL, and empty input gives an empty list.
        if (start < 0) start = 0;
        if (start < annexB.length) nals.add(java.util.Arrays.copyOfRange(annexB, start, annexB.length));
        return nals;
    }

    private static void appendNal(ByteArrayOutputStream out, byte[] nal) {
        // The length is written as four big-endian bytes; write keeps only the low eight bits of
        // each shift, so 300 comes out as 00 00 01 2C.
        out.write(nal.length >>> 24);
        out.write(nal.length >>> 16);
        out.write(nal.length >>> 8);
        out.write(nal.length);
        out.write(nal, 0, nal.length);
    }

    public synchronized void sendSpsPps(ByteBuffer sps, ByteBuffer pps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] nal : nalUnits(bytes(sps, sps.remaining()))) appendNal(out, nal);
        for (byte[] nal : nalUnits(bytes(pps, pps.remaining()))) appendNal(out, nal);
        mConfig = out.toByteArray();
        mKeyFrameSeen = false;
        // Clearing drops frames encoded under earlier parameter sets, and resetting mKeyFrameSeen
        // makes the next frames wait for a key frame.
        mQueue.clear();
        mQueue.offer(new Packet('C', 0, mConfig));
    }

    /** A user-data SEI sent before the next frame. */
    public synchronized void sendSEI(String sei) {
        mPendingSei = sei;
    }

    private static byte[] seiNal(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x06); // SEI
        out.write(5);    // user_data_unregistered
        // The size counts the 16 uuid bytes. It is written as one 255 byte for each full 255, then
        // the rest: 250 bytes of text gives 266, written as 255 then 11.
        int size = 16 + payload.length;
        while (size >= 255) {
            out.write(255);
            size -= 255;
        }
        out.write(size);
        out.write(new byte[16], 0, 16); // uuid
        out.write(payload, 0, payload.length);
        out.write(0x80); // rbsp trailing bits
        return out.toByteArray();
    }

    public synchronized void sendH264VideoData(ByteBuffer buf, int size, long pts, boolean isKeyFrame) {
        if (mConfig == null || (!isKeyFrame && !mKeyFrameSeen)) return;
        mKeyFrameSeen = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (mPendingSei != null) {
            appendNal(out, seiNal(mPendingSei));
            mPendingSei = null;
        }
        for (byte[] nal : nalUnits(bytes(buf, size))) appendNal(out, nal);
        if (!mQueue.offer(new Packet(isKeyFrame ? 'K' : 'P', pts / 1000, out.toByteArray()))) {
            // The link can't keep up: drop to the next key frame and ask for a lower rate.
            mQueue.clear();
            mQueue.offer(new Packet('C', 0, mConfig));
            mKeyFrameSeen = false;
            // Integer arithmetic turns 2000 into 1500 and 1001 into 750. The current frame is
            // dropped too, and the listener runs on the caller's thread.
            mBitrate = mBitrate * 3 / 4;
            OnRtmpPushEvent l = mListener;
            if (l != null) l.onStreamPushEvent(STREAM_EVENT_BITRATE, mBitrate);
        }
    }

    /** Stops pushing; no event is sent from then on. */
    public synchronized void uninit() {
        // run sees the cleared flag within about 100 ms; with the listener nulled, events already
        // posted and any later report find nothing to call.
        mRunning = false;
        mListener = null;
        // A join from the pusher thread on itself would only wait out the timeout, so that case is
        // skipped; otherwise the wait is at most one second.
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        mThread = null;
    }
}
