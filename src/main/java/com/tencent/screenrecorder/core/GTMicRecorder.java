/*
 * Captures 16-bit PCM with an AudioRecord and feeds it to the AAC codec described by
 * GTAudioConfig. prepare starts the AudioRecord and the clock before the codec, so every input
 * callback can read at once, and each buffer is stamped with microseconds since then. After
 * signalEndOfStream, the next input buffer goes in empty with the end-of-stream flag, which later
 * reaches the muxer as its stop signal.
 */
package com.tencent.screenrecorder.core;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.Log;

import com.tencent.screenrecorder.config.GTAudioConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records sound into AAC: what the device plays, through the projection, from Android 10 on;
 * the microphone before that, or when the device refuses playback capture.
 */
class GTMicRecorder extends BaseEncoder {
    private static final String TAG = "GTMicRecorder";
    private final GTAudioConfig config;
    private final MediaProjection projection;
    private AudioRecord audioRecord;
    private long startNanos;
    private volatile boolean endOfStream;

    GTMicRecorder(GTAudioConfig config, MediaProjection projection) {
        this.config = config;
        this.projection = projection;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return config.toMediaFormat();
    }

    @SuppressLint("MissingPermission")
    private AudioRecord createAudioRecord() {
        // The buffer below is at least 4096 bytes, even when getMinBufferSize returns a negative
        // error code, and is rounded up to whole frames: a minimum of 7058 gives 7060.
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(config.sampleRate)
                .setChannelMask(config.channelMask)
                .build();
        // Whole 16-bit stereo frames of 4 bytes.
        int bufferSize = (Math.max(AudioRecord.getMinBufferSize(config.sampleRate, config.channelMask,
                AudioFormat.ENCODING_PCM_16BIT), 4096) + 3) / 4 * 4;
        // Playback capture is used only when a projection exists; the usages listed decide which
        // sound is captured.
        if (StatusConst.IsOverVersionQ && projection != null) {
            try {
                return new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(projection)
                                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                                .build())
                        .build();
            } catch (UnsupportedOperationException e) {
                // Only a refusal falls back to the mic; any other failure reaches prepare, which
                // wraps it.
                Log.w(TAG, "playback capture refused, recording the mic: " + e.getMessage());
            }
        }
        return new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize)
                .setAudioSource(MediaRecorder.AudioSource.MIC).build();
    }

    @Override
    public void prepare() throws IOException {
        try {
            audioRecord = createAudioRecord();
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            throw new IOException("audio record failed", e);
        }
        // Taken after recording starts and before the codec, so the first buffer's timestamp is
        // near zero.
        startNanos = System.nanoTime();
        super.prepare();
    }

    @Override
    protected void onInputBufferAvailable(MediaCodec codec, int index) {
        ByteBuffer input = codec.getInputBuffer(index);
        // Half a second after prepare gives 500000 µs.
        long ptsUs = (System.nanoTime() - startNanos) / 1000;
        if (endOfStream || input == null) {
            // An empty buffer carrying the flag ends the codec's input.
            codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        input.clear();
        // Blocks this callback thread until the AudioRecord has data, filling as much of the
        // buffer as it can.
        int read = audioRecord.read(input, input.remaining());
        if (read < 0) {
            Log.e(TAG, "audio read failed: " + read);
            // An error code becomes an empty buffer, so the input slot still goes back to the
            // codec.
            read = 0;
        }
        codec.queueInputBuffer(index, 0, read, ptsUs, 0);
    }

    @Override
    void signalEndOfStream() {
        endOfStream = true;
    }

    @Override
    public void release() {
        if (audioRecord != null) {
            try {
                // stop throws if recording never began; release follows either way.
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        super.release();
    }
}
