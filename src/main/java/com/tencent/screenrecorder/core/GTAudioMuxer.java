/*
 * The audio side of the recording: it hooks its BaseEncoder.Callback to the mic recorder before
 * prepare, so no early output is missed, and sends each output buffer through muxMedia. Codec and
 * muxing errors are reported to the recorder. A new output format is stored, and the recorder is
 * asked whether the shared muxer can start.
 */
package com.tencent.screenrecorder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.tencent.screenrecorder.interfaces.Encoder;

import java.io.IOException;

/**
 * Feeds the audio encoder's output into the shared muxer. Without an encoder (no sound recorded)
 * it has no format and does nothing.
 */
class GTAudioMuxer extends BaseMuxer {
    GTAudioMuxer(ScreenRecorderImpl screenRecorderImpl, GTMicRecorder micRecorder) {
        super(screenRecorderImpl);
        mediaEncoder = micRecorder;
    }

    @Override
    void prepareMediaEncoder() throws IOException {
        if (mediaEncoder == null) return;
        mediaEncoder.setCallback(new BaseEncoder.Callback() {
            @Override
            public void onOutputBufferAvailable(BaseEncoder codec, int index, MediaCodec.BufferInfo info) {
                // A failure while writing one buffer is reported instead of being thrown into the
                // codec's callback thread.
                try {
                    muxMedia(index, info);
                } catch (Exception e) {
                    Log.e("BaseMuxer", "Muxer encountered an error! ", e);
                    screenRecorderImpl.onEncodeError(e);
                }
            }

            @Override
            public void onError(Encoder encoder, Exception e) {
                Log.e("BaseMuxer", "AudioEncoder ran into an error! ", e);
                screenRecorderImpl.onEncodeError(e);
            }

            @Override
            public void onOutputFormatChanged(BaseEncoder codec, MediaFormat mediaFormat) {
                resetMediaOutputFormat(mediaFormat);
                screenRecorderImpl.startMuxerIfReady();
            }
        });
        mediaEncoder.prepare();
    }
}
