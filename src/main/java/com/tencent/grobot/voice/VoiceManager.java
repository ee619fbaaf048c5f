/*
 * Abstract recording and playback. startRecord hands its callback the recognition result,
 * stopRecord's type decides whether recognition happens, and playVoice speaks the given text in a
 * voice type.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.core.VoiceCallback;

/**
 * Speech to text and text to speech for the assistant.
 */
public abstract class VoiceManager {
    public abstract void initVoice(Context context, String openId);

    public abstract boolean startRecord(VoiceCallback voiceCallback);

    /** 1 cancels: the recording is not recognised. */
    public abstract boolean stopRecord(int stopType);

    public abstract void pollVoice();

    public abstract void playVoice(String text, String voiceType);

    public abstract void stopVoice();

    public abstract boolean isVoiceEnabled();
}
