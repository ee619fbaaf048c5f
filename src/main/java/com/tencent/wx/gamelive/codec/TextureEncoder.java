package com.tencent.wx.gamelive.codec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Drains a VideoEncoderCore on its own thread each time a frame has been drawn to its surface.
 */
public class TextureEncoder {
    private final VideoEncoderCore mCore;
    private final HandlerThread mThread = new HandlerThread("TextureEncoder");
    private final Handler mHandler;

    public TextureEncoder(VideoEncoderCore core) {
        mCore = core;
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void frameAvailableSoon() {
        mHandler.post(() -> mCore.drain(false));
    }

    /** bps */
    public void changeBitrate(int bitrate) {
        mHandler.post(() -> mCore.setParameter(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate));
    }

    public void requestKeyframe(boolean force) {
        mHandler.post(() -> mCore.setParameter(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0));
    }

    /** Ends the stream, drains what is left, releases the encoder and ends the thread. */
    public void stopRecording() {
        mHandler.post(() -> {
            try {
                mCore.signalEndOfInputStream();
                mCore.drain(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                mCore.release();
                mThread.quitSafely();
            }
        });
    }
}
