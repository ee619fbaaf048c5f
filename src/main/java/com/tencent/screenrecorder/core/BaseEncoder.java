/*
 * Wraps one MediaCodec encoder for the recorder: subclasses give the format and feed input, while
 * output, format and error events go through codecCallback to the one BaseEncoder.Callback the
 * muxer set. setCallback must come before prepare, because events that arrive while callback is
 * null are dropped by the null checks. stop and release follow in that order, and release leaves
 * encoder null so a second call does nothing.
 */
package com.tencent.screenrecorder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.screenrecorder.interfaces.Encoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An encoder in MediaCodec's asynchronous mode. The codec is made in prepare(), on the record
 * thread, so that all of its callbacks arrive on that one thread.
 */
abstract class BaseEncoder implements Encoder {
    /** The muxers' side of the callbacks. */
    abstract static class Callback implements Encoder.Callback {
        /**
         * Ignores errors unless the muxer overrides it.
         */
        @Override
        public void onError(Encoder encoder, Exception exception) {
        }

        public abstract void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info);

        public abstract void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format);
    }

    protected MediaCodec encoder;
    /**
     * Null until setCallback; read on the codec's callback thread.
     */
    private Callback callback;

    private final MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            BaseEncoder.this.onInputBufferAvailable(codec, index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            if (callback != null) callback.onOutputBufferAvailable(BaseEncoder.this, index, info);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            if (callback != null) callback.onError(BaseEncoder.this, e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            if (callback != null) callback.onOutputFormatChanged(BaseEncoder.this, format);
        }
    };

    protected abstract MediaFormat createMediaFormat();

    /** Between configure and start, e.g. to make the input surface. */
    protected void onEncoderConfigured(MediaCodec codec) {
    }

    /**
     * Subclasses that feed byte input override this; surface-fed encoders leave it empty, since
     * the codec never offers them input buffers.
     */
    protected void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    /** Asks the encoder to end its stream; harmless once it has stopped. */
    void signalEndOfStream() {
    }

    @Override
    public void setCallback(Encoder.Callback callback) {
        // Only this subtype has the per-index output and format methods that codecCallback
        // forwards to.
        if (!(callback instanceof Callback)) {
            throw new IllegalArgumentException("callback must be a BaseEncoder.Callback");
        }
        this.callback = (Callback) callback;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        // Asynchronous mode needs the callback set before configure.
        encoder.setCallback(codecCallback);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The hook runs after configure and before start, the only window in which
        // createInputSurface may be called.
        onEncoderConfigured(encoder);
        encoder.start();
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return encoder.getOutputBuffer(index);
    }

    @Override
    public void releaseOutputBuffer(int index) {
        // false: encoded output is not rendered anywhere, only handed back to the codec.
        encoder.releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        if (encoder != null) encoder.stop();
    }

    @Override
    public void release() {
        if (encoder != null) encoder.release();
        encoder = null;
    }
}
