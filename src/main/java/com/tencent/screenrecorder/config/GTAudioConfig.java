/*
 * Fixed AAC settings shared by the audio encoder's MediaFormat and the AudioRecord that feeds it;
 * channelCount and channelMask both describe two channels and must agree.
 */
package com.tencent.screenrecorder.config;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.Serializable;

/**
 * AAC-LC, 44.1 kHz stereo, 128 kbit/s.
 */
public class GTAudioConfig implements Serializable {
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    public final int sampleRate = 44100;
    public final int channelCount = 2;
    public final int channelMask = AudioFormat.CHANNEL_IN_STEREO;
    public final int bitRate = 128000;

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // Requests input buffers of 16384 bytes, which is 4096 stereo 16-bit frames; GTMicRecorder
        // fills each one as far as it has room.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return format;
    }
}
