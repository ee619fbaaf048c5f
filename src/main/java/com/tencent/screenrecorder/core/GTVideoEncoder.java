/*
 * The video side of the recording: the codec takes frames through an input surface made between
 * configure and start. getInputSurface is therefore null until prepare has run, and null again
 * after release. Ending the stream goes through the codec itself, since surface input has no
 * buffer to flag.
 */
package com.tencent.screenrecorder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.tencent.screenrecorder.config.GTVideoConfig;

/**
 * Encodes what the virtual display draws onto its input surface.
 */
class GTVideoEncoder extends BaseEncoder {
    private final GTVideoConfig config;
    private Surface surface;

    GTVideoEncoder(GTVideoConfig config) {
        this.config = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toMediaFormat();
    }

    @Override
    protected void onEncoderConfigured(MediaCodec codec) {
        surface = codec.createInputSurface();
    }

    Surface getInputSurface() {
        return surface;
    }

    @Override
    void signalEndOfStream() {
        try {
            if (encoder != null) encoder.signalEndOfInputStream();
        } catch (IllegalStateException ignored) {
            // already stopped
        }
    }

    @Override
    public void release() {
        // The surface is released before the codec.
        if (surface != null) surface.release();
        surface = null;
        super.release();
    }
}
