/*
 * Records audio that other apps play back through a MediaProjection and hands it as 16-bit stereo
 * PCM at 44100 Hz to an IPcmDataSink. startRecording builds and starts an AudioRecord on API 29
 * and later, then a background AudioThread loops reading buffers and pushing them to the sink.
 * pauseRecording and stopRecording steer that thread through the volatile mRunning and mPausing
 * flags and the mSync monitor. The thread, not stopRecording, stops and releases the AudioRecord
 * when its loop ends.
 */
package com.tencent.wx.gamelive.capture;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Process;

import com.tencent.mars.ilink.xlog.Log;

import java.nio.ByteBuffer;

public class AudioPlaybackCapture {
    private static final String TAG = "WXGameLive.AudioPlaybackCapture";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer size the platform reports for this rate and format; it sizes both the
     * AudioRecord buffer and each read, so a sink call carries at most this many bytes. For
     * example, a 4096-byte read holds 1024 stereo 16-bit frames, about 23 ms of audio.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,
            CHANNEL_CONFIG, AUDIO_FORMAT);
    /**
     * The audio thread waits on this monitor while paused, and pauseRecording notifies it; it is
     * static, so every instance shares it.
     */
    private static final Object mSync = new Object();
    private final MediaProjection mMediaProjection;
    private AudioRecord mAudioRecord;
    private AudioThread mAudioThread;
    private IAVCaptureListener mListener;
    private IPcmDataSink mPcmDataSink;
    /**
     * Written by the caller's thread and read by AudioThread, hence volatile; mRunning becomes
     * true only after the AudioRecord has started.
     */
    private volatile boolean mRunning = false;
    private volatile boolean mPausing = false;

    public AudioPlaybackCapture(MediaProjection mediaProjection, IAVCaptureListener listener) {
        this.mMediaProjection = mediaProjection;
        this.mListener = listener;
    }

    void startRecording() {
        // Playback capture needs API 29; on older devices this returns silently, no thread starts
        // and no error reaches the listener.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // Only playback tagged USAGE_MEDIA or USAGE_GAME is matched; audio with other usages is
        // not captured.
        try {
            // 创建录制配置
            AudioPlaybackCaptureConfiguration config =
                    new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection)
                            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                            .addMatchingUsage(AudioAttributes.USAGE_GAME)
                            .build();

            // 创建 AudioRecord
            mAudioRecord = new AudioRecord.Builder()
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setChannelMask(CHANNEL_CONFIG)
                            .setEncoding(AUDIO_FORMAT)
                            .build())
                    .setBufferSizeInBytes(BUFFER_SIZE)
                    .setAudioPlaybackCaptureConfig(config)
                    .build();

            Log.i(TAG, "AudioPlaybackCapture startRecording ... ");
            mAudioRecord.startRecording();
            mRunning = true;
        } catch (IllegalStateException | UnsupportedOperationException | NullPointerException e) {
            // A failure while building or starting leaves mRunning false, releases any half-built
            // AudioRecord, reports CREATE_AUDIO_RECORD_ERROR and starts no thread.
            Log.e(TAG, "AudioPlaybackCapture startRecording err: " +  e.getMessage());
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            if (mListener != null) {
                mListener.onAVCaptureError(IAVCaptureListener.CREATE_AUDIO_RECORD_ERROR);
            }
            return;
        }

        // 开始录制丢入独立线程
        mAudioThread = new AudioThread();
        mAudioThread.start();
    }

    public void setAudioDataSink(IPcmDataSink ds) {
        mPcmDataSink = ds;
    }

    /**
     * Sets the flag and notifies under mSync so that a thread blocked in wait() wakes. With
     * isPause true, the thread blocks at the top of its next loop pass, not at once.
     */
    public void pauseRecording(boolean isPause) {
        synchronized (mSync) {
            mPausing = isPause;
            mSync.notify();
        }
        Log.i(TAG, "pauseRecording : " + isPause);
    }

    /**
     * Clears mRunning, then unpauses so a thread parked in wait() wakes and leaves its loop after
     * the current pass. join waits at most 100 ms, so the thread may still be finishing a read
     * when this returns. With no thread, as after a failed start, nothing more happens.
     */
    public void stopRecording() {
        Log.i(TAG, "stopRecording");
        mRunning = false;
        pauseRecording(false);
        if (mAudioThread == null) {
            return;
        }
        try {
            mAudioThread.join(100);
        } catch (InterruptedException e) {
            Log.e(TAG, "stopRecording err: " + e.getMessage());
        }
    }

    /**
     * Rewinds to position 0 and scans byte by byte up to the limit; returns true only if every
     * byte is zero, and leaves the position at the limit.
     */
    private static boolean isSilence(ByteBuffer byteBuffer) {
        byteBuffer.position(0);
        while (byteBuffer.hasRemaining()) {
            if (byteBuffer.get() != 0) {
                return false;
            }
        }
        return true;
    }

    private class AudioThread extends Thread {
        @Override
        public void run() {
            if (mAudioRecord == null) {
                return;
            }
            // The local copy is what gets stopped and released after the loop, so the record this
            // thread started is the one it frees.
            final AudioRecord audioRecord = mAudioRecord;
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // 从 AudioRecord 读取音频数据
            byte[] audioData = new byte[BUFFER_SIZE];
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            int silenceCount = 0;
            while (mRunning) {
                synchronized (mSync) {
                    if (mPausing) {
                        try {
                            Log.i(TAG, "pause Recording");
                            // wait until pauseRecording() notifies
                            mSync.wait();
                            Log.i(TAG, "resume Recording");
                        } catch (InterruptedException e) {
                            Log.e(TAG, "wait pausing err: " + e.getMessage());
                        }
                    }
                }
                // Blocks until data arrives; a zero or negative result, which is an error code, is
                // logged and the loop tries again.
                int read = mAudioRecord.read(audioData, 0, BUFFER_SIZE);
                if (read <= 0) {
                    Log.e(TAG, "AudioPlaybackCapture AudioRecord.read err:  " + read);
                    continue;
                }

                // The direct buffer is reused: clear then put copies the read bytes and leaves the
                // position at read. The sink gets the valid size separately, with 2 as the channel
                // count to match CHANNEL_IN_STEREO.
                byteBuffer.clear();
                byteBuffer.put(audioData, 0, read);
                if (null != mPcmDataSink) {
                    mPcmDataSink.onGamePcmData(byteBuffer, read, SAMPLE_RATE, 2);

                    // silenceCount counts buffers delivered to the sink; only every 250th one (the
                    // 250th, 500th, and so on) is checked, and the result is reported either way.
                    silenceCount++;
                    if (silenceCount % 250 == 0) {
                        if (isSilence(byteBuffer)) {
                            mPcmDataSink.onGamePcmSilence(true);
                        } else {
                            mPcmDataSink.onGamePcmSilence(false);
                        }
                    }
                }
            }
            // stop can throw if the record never reached the recording state; the exception is
            // logged and release still runs.
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "AudioRecord stop err: " + e.getMessage());
            }
            audioRecord.release();
            Log.i(TAG, "AudioThread exit!");
        }
    }
}
