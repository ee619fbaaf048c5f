package com.tencent.wx.gamelive.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * An H.264 encoder fed through an input surface. Bitrates passed in are in kbps.
 */
public class VideoEncoderCore {
    private static final String MIME_TYPE = "video/avc";
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec mEncoder;
    private final Surface mInputSurface;
    private final IH264DataSink mSink;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public VideoEncoderCore(int width, int height, int kbps, int fps, int gop, IH264DataSink sink) throws Exception {
        mSink = sink;
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, kbps * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, gop);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    void setParameter(String key, int value) {
        Bundle params = new Bundle();
        params.putInt(key, value);
        mEncoder.setParameters(params);
    }

    void signalEndOfInputStream() {
        mEncoder.signalEndOfInputStream();
    }

    /**
     * Passes everything the encoder has ready to the sink; with endOfStream it waits for the end.
     * Returns false once the end of the stream has come out.
     */
    boolean drain(boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end, a second of silence means the encoder has nothing more to give.
                if (!endOfStream || ++idle > 100) return true;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mEncoder.getOutputFormat();
                ByteBuffer sps = copy(format.getByteBuffer("csd-0"));
                ByteBuffer pps = copy(format.getByteBuffer("csd-1"));
                if (sps != null && pps != null) mSink.onSpsPpsData(sps, pps);
            } else if (index >= 0) {
                ByteBuffer out = mEncoder.getOutputBuffer(index);
                boolean config = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && mBufferInfo.size > 0 && out != null) {
                    out.position(mBufferInfo.offset);
                    out.limit(mBufferInfo.offset + mBufferInfo.size);
                    ByteBuffer frame = copy(out);
                    boolean key = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    mSink.onH264Data(frame, mBufferInfo.size, mBufferInfo.presentationTimeUs, key);
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return false;
            }
        }
    }

    /** An exact-size heap copy at position 0, since the sink calls array(). */
    private static ByteBuffer copy(ByteBuffer src) {
        if (src == null) return null;
        ByteBuffer dst = ByteBuffer.allocate(src.remaining());
        dst.put(src.duplicate());
        dst.flip();
        return dst;
    }

    void release() {
        mEncoder.stop();
        mEncoder.release();
        if (mInputSurface != null) mInputSurface.release();
    }
}
