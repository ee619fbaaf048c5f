/*
 * The callback through which a recording's recognition result is delivered.
 */
package com.tencent.grobot.core;

public interface VoiceCallback {
    /** code 0 with the recognised text, -1 when nothing was recognised. */
    void onSpeechToText(int code, String text);
}
