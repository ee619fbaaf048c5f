/*
 * Each muxer owns one Encoder and handles its output. muxMedia copies a buffer and either writes
 * it to ScreenRecorderImpl's muxer or keeps it while that muxer has not started. The recorder
 * stores the output format, sets the track index, then calls startMuxer to flush what was kept;
 * setIsRunning opens the gate and stopEncoders closes it.
 */
package com.tencent.screenrecorder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.screenrecorder.interfaces.Encoder;
import com.tencent.screenrecorder.interfaces.RecorderStatusListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves one encoder's output into the recording's shared MediaMuxer. Buffers that come before the
 * muxer has started are kept and written once it starts.
 */
abstract class BaseMuxer {
    final ScreenRecorderImpl screenRecorderImpl;
    Encoder mediaEncoder;
    private MediaFormat mediaOutputFormat;
    private int trackIndex = -1;
    private boolean muxerStarted;
    private volatile boolean isRunning;
    private RecorderStatusListener statusListener;
    /**
     * Parallel lists: pendingInfo.get(i) describes pendingData.get(i).
     */
    private final List<ByteBuffer> pendingData = new ArrayList<>();
    private final List<MediaCodec.BufferInfo> pendingInfo = new ArrayList<>();

    BaseMuxer(ScreenRecorderImpl screenRecorderImpl) {
        this.screenRecorderImpl = screenRecorderImpl;
    }

    abstract void prepareMediaEncoder() throws IOException;

    void muxMedia(int index, MediaCodec.BufferInfo info) {
        // Before running or after a stop, output is returned to the codec unwritten, so the codec
        // can go on.
        if (!isRunning) {
            mediaEncoder.releaseOutputBuffer(index);
            return;
        }
        boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Codec-config buffers are skipped because the muxer takes that data from the track's
        // format; empty buffers have nothing to write.
        if (!config && info.size > 0) {
            ByteBuffer out = mediaEncoder.getOutputBuffer(index);
            out.position(info.offset);
            out.limit(info.offset + info.size);
            // The codec's buffer is given back just below, so a kept sample needs its own copy.
            // For offset 16 and size 4096, the copy holds those 4096 bytes from position 0, and
            // copyInfo says offset 0, size 4096.
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            copy.put(out);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            if (muxerStarted) {
                screenRecorderImpl.muxerWriteSampleData(trackIndex, copy, copyInfo);
            } else {
                pendingData.add(copy);
                pendingInfo.add(copyInfo);
            }
        }
        mediaEncoder.releaseOutputBuffer(index);
        // An end-of-stream flag reaches the recorder even on an empty buffer, after that buffer is
        // released.
        if (eos) screenRecorderImpl.onSignalStop(true);
    }

    void resetMediaOutputFormat(MediaFormat format) {
        mediaOutputFormat = format;
    }

    MediaFormat getMediaOutputFormat() {
        return mediaOutputFormat;
    }

    void setMediaTrackIndex(int index) {
        trackIndex = index;
    }

    /** The shared muxer has started: what was kept is written now. */
    void startMuxer() {
        muxerStarted = true;
        if (trackIndex < 0) return;
        for (int i = 0; i < pendingData.size(); i++) {
            screenRecorderImpl.muxerWriteSampleData(trackIndex, pendingData.get(i), pendingInfo.get(i));
        }
        pendingData.clear();
        pendingInfo.clear();
    }

    void setIsRunning(boolean running) {
        isRunning = running;
    }

    void setStatusListener(RecorderStatusListener listener) {
        statusListener = listener;
    }

    void stopEncoders() {
        // Cleared first, so output arriving during the stop is released unwritten.
        isRunning = false;
        if (mediaEncoder == null) return;
        try {
            mediaEncoder.stop();
        } catch (IllegalStateException ignored) {
            // never started, or already stopped
        }
    }

    void signalEndOfStream() {
        if (mediaEncoder instanceof BaseEncoder) ((BaseEncoder) mediaEncoder).signalEndOfStream();
    }

    void release() {
        if (mediaEncoder != null) mediaEncoder.release();
        mediaEncoder = null;
    }
}
