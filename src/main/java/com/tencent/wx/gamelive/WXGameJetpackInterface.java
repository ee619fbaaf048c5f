/*
 * Declares the public calls a game uses: setup, version, messages to the H5 page, PCM audio input,
 * string-keyed runtime get and set, and a Vulkan toggle.
 */
package com.tencent.wx.gamelive;

import java.nio.ByteBuffer;

public interface WXGameJetpackInterface {

    public void init(String appId, String appKey, String appSecret);

    public String getVersion();

    /**
     * 发送数据到h5
     * @param data
     */
    public void postGameMessage(String data,int type);


    public void sendGamePcm(ByteBuffer data, int format, int nb_samples, int data_size, int audio_packed);


    void sendVoicePcm(ByteBuffer pcmData, int sampleRate, int channel, int iFormat);

    void sendTeamVoicePcm(ByteBuffer pcmData, int sampleRate, int channel, int iFormat);


    public String getRuntimeInfo(String key);

    /**
     * The value comes before the key in this call.
     */
    public void setRuntimeValue(String value, String key);

    public void enableVulkan(boolean isEnable);
}
