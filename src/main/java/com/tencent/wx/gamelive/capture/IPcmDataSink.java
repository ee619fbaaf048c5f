package com.tencent.wx.gamelive.capture;

import java.nio.ByteBuffer;

/**
 * onGamePcmData and onGamePcmSilence are called on the audio capture thread, not the caller's.
 */
public interface IPcmDataSink {
    void onVoicePcmData(ByteBuffer buffer, int sampleRate, int channelNumber, int bytesPerSample);

    void onGamePcmData(ByteBuffer buffer, int sampleRate, int channelNumber, int bytesPerSample);

    void onGamePcmSilence(boolean isSilence);
}
