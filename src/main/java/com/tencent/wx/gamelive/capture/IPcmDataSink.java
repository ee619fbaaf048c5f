/*
 * Receives PCM byte buffers with their valid size, sample rate and channel count, plus silence
 * flags for game audio.
 */
package com.tencent.wx.gamelive.capture;

import java.nio.ByteBuffer;

public interface IPcmDataSink {
    void onVoicePcmData(ByteBuffer buffer, int size, int sampleRate, int channelCount);

    void onGamePcmData(ByteBuffer buffer, int size, int sampleRate, int channelCount);

    void onGamePcmSilence(boolean isSilence);
}
