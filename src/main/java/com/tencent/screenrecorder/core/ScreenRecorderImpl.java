/*
 * Drives one screen recording. startRecordImpl builds the encoders, takes the cached virtual
 * display and starts a handler thread, and every later step (start, pause, resume, stop, error)
 * runs as a message on that thread. The video encoder and, when an audio config is given, the
 * audio encoder feed one MediaMuxer. That muxer starts only once each expected track has reported
 * its output format; after that, samples are written through muxerWriteSampleData. Stop and error
 * both end in release, which tears down the muxers, the thread and the MP4 muxer.
 */
package com.tencent.screenrecorder.core;

import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.util.Log;

import com.tencent.screenrecorder.config.GTAudioConfig;
import com.tencent.screenrecorder.config.GTVideoConfig;
import com.tencent.screenrecorder.interfaces.RecorderStatusListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenRecorderImpl {

    private static final String TAG = "ScreenRecorderImpl";
    private static final boolean VERBOSE = true;

    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_RESUME = 4;

    /**
     * Passed as arg1 of MSG_STOP when the encoders already reached end of stream, so onStopRecord
     * skips signalling it again.
     */
    private static final int STOP_WITH_EOS = 1;

    /**
     * Track index given to the audio muxer when no audio track is added.
     */
    private static final int INVALID_INDEX = -1;

    private final GTVideoConfig videoConfig;
    private final GTAudioConfig audioConfig;
    /**
     * Set by quitRecord and never cleared, so after a stop request onStartRecord on this instance
     * throws.
     */
    private final AtomicBoolean forceQuit;
    private final AtomicBoolean isRunning;

    private GTVideoEncoder videoEncoder;
    private GTVideoMuxer videoMuxHelper;
    private GTAudioMuxer audioMuxHelper;

    private VirtualDisplay virtualDisplay;

    private RecorderStatusListener statusListener;


    private GTMicRecorder audioEncoder;

    private MediaMuxer mMuxer;

    /**
     * Guards startMuxerIfReady, which runs on each output format change, so tracks are added and
     * the muxer started just once.
     */
    private boolean mMuxerStarted;

    private RecordCallbackHandler callbackHandler;

    private HandlerThread recordHandlerThread;

    public ScreenRecorderImpl(GTVideoConfig videoConfig, GTAudioConfig audioConfig) {
        this(videoConfig, audioConfig, null);
    }

    public ScreenRecorderImpl(GTVideoConfig videoConfig, GTAudioConfig audioConfig, RecorderStatusListener statusListener) {

        this.videoConfig = videoConfig;
        this.audioConfig = audioConfig;

        forceQuit = new AtomicBoolean(false);
        isRunning = new AtomicBoolean(false);

        this.statusListener = statusListener;
    }

    public void setStatusListener(RecorderStatusListener statusListener){
        this.statusListener = statusListener;
    }


    /**
     * Must run before pause, resume or stop, since callbackHandler is only created here. Without
     * an audio config, audioEncoder stays null and no audio track is recorded. The actual setup is
     * posted as MSG_START so it runs on the new thread.
     */
    public void startRecordImpl(MediaProjection mediaProjection) {

        videoEncoder = new GTVideoEncoder(videoConfig);

        if (audioConfig != null) {
            audioEncoder = new GTMicRecorder(audioConfig,mediaProjection);
        }

        if (virtualDisplay == null) {
            virtualDisplay = VirtualDisplayCache.getInstance().getVirtualDisplay(mediaProjection, videoConfig);
        }

        recordHandlerThread = new HandlerThread(TAG);
        recordHandlerThread.start();

        callbackHandler = new RecordCallbackHandler(recordHandlerThread.getLooper());
        callbackHandler.sendEmptyMessage(MSG_START);
    }

    public void stopRecorder() {
        quitRecord();
    }


    public void pauseRecorder(){
        Message.obtain(callbackHandler, MSG_PAUSE).sendToTarget();
    }

    public void resumeRecorder(){
        Message.obtain(callbackHandler, MSG_RESUME).sendToTarget();
    }

    private class RecordCallbackHandler extends Handler {

        RecordCallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    onStartRecord();
                    break;
                case MSG_STOP:
                case MSG_ERROR:
                    // Stop and error share one path: end the streams, notify the listener, then
                    // release everything.
                    onStopRecord(msg);
                    release();
                    break;
                case MSG_PAUSE:
                    onPauseRecord();
                    break;
                case MSG_RESUME:
                    onResumeRecord();
                default:
                    break;
            }
        }
    }

    private void onStartRecord() {

        String path = videoConfig.getSaveVideoPath();

        if (statusListener != null) {
            statusListener.onStart(path);
        }

        // Checked after onStart was already reported; a second start, or a start after quitRecord,
        // throws here on the handler thread.
        if (isRunning.get() || forceQuit.get()) {
            throw new IllegalStateException();
        }
        if (virtualDisplay == null) {
            throw new IllegalStateException("maybe release");
        }
        isRunning.set(true);
        try {
            final String output = videoConfig.getSaveVideoPath();
            mMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            audioMuxHelper = new GTAudioMuxer(this, audioEncoder);
            audioMuxHelper.prepareMediaEncoder();
            audioMuxHelper.setIsRunning(true);
            videoMuxHelper = new GTVideoMuxer(this, videoEncoder);
            videoMuxHelper.setStatusListener(statusListener);
            videoMuxHelper.prepareMediaEncoder();
            videoMuxHelper.setIsRunning(true);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        // Set surface which will receive frames.
        virtualDisplay.setSurface(videoEncoder.getInputSurface());
    }

    private void onPauseRecord(){
        videoMuxHelper.stopEncoders();
        audioMuxHelper.stopEncoders();
    }

    private  void onResumeRecord(){
        Log.e(TAG,"handleMessage:MSG_RESUME");
    }

    private void onStopRecord(final Message msg) {

        final String path = videoConfig.getSaveVideoPath();
        videoMuxHelper.stopEncoders();
        audioMuxHelper.stopEncoders();

        // A stop from quitRecord carries arg1 0, so end of stream is signalled here; a stop with
        // STOP_WITH_EOS skips it.
        if (msg.arg1 != STOP_WITH_EOS) {
            videoMuxHelper.signalEndOfStream();
            audioMuxHelper.signalEndOfStream();
        }

        if(statusListener != null) {
            if (msg.what == MSG_ERROR) {
                // MSG_ERROR carries the encoder exception as its payload
                statusListener.onError(StatusConst.ERROR_ENCODE, String.valueOf(msg.obj));
            }
            statusListener.onStop(path);
        }
    }

    /**
     * Called from each muxer's format change callback. It returns until the video format is known
     * and, when an audio encoder exists, the audio format too, because MediaMuxer needs every
     * track added before start. Video is added first, then audio; without audio the audio muxer
     * gets INVALID_INDEX. The muxers are told to start only after mMuxer.start.
     */
    void startMuxerIfReady() {

        MediaFormat audioMediaFormat = audioMuxHelper.getMediaOutputFormat();
        MediaFormat videoMediaFormat = videoMuxHelper.getMediaOutputFormat();
        if (mMuxerStarted || videoMediaFormat == null) {
            return;
        }
        if((audioEncoder !=null && audioMediaFormat == null)){
            return;
        }

        final int videoTrackIndex = mMuxer.addTrack(videoMediaFormat);
        videoMuxHelper.setMediaTrackIndex(videoTrackIndex);

        //audioEncoder 为null时，mic源为null，不进行audio录制
        final int audioTrackIndex = audioEncoder == null ? INVALID_INDEX : mMuxer.addTrack(audioMediaFormat);
        audioMuxHelper.setMediaTrackIndex(audioTrackIndex);
        mMuxer.start();

        videoMuxHelper.startMuxer();
        audioMuxHelper.startMuxer();

        mMuxerStarted = true;
        if (VERBOSE)
            Log.i(TAG, "Mux pending video output buffers done.");
    }

    /**
     * Valid only once mMuxer has started; trackIndex is the one set through setMediaTrackIndex.
     */
    void muxerWriteSampleData(int trackIndex,final ByteBuffer encodedData,MediaCodec.BufferInfo bufferInfo){
        mMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
    }

    /* package */void onSignalStop(final boolean eos) {

        // Before startRecordImpl or after release there is no thread to post to, so the request is
        // dropped.
        if(recordHandlerThread == null){
            return;
        }

        final Message msg = Message.obtain(callbackHandler, MSG_STOP, eos ? STOP_WITH_EOS : 0, 0);
        // Posted to the front so the stop runs before pending pause, resume or error messages.
        callbackHandler.sendMessageAtFrontOfQueue(msg);
    }

    /* package */void onEncodeError(final Exception e) {
        // Queued behind pending messages with the exception as payload, then handled like a stop
        // with arg1 0.
        Message.obtain(callbackHandler, MSG_ERROR, e).sendToTarget();
    }

    private void quitRecord() {

        forceQuit.set(true);
        // If recording has not begun, the queued MSG_START is dropped and resources are released
        // on the calling thread. Otherwise the stop goes through the handler so the encoders end
        // their streams first.
        if (!isRunning.get()) {
            if (callbackHandler != null) {
                callbackHandler.removeMessages(MSG_START);
            }
            release();
        } else {
            onSignalStop(false);
        }
    }

    private void release() {
        // The display is detached only from this recorder's surface: a recorder that continues
        // on the same display may have attached its own by now.
        final Surface ownSurface = videoEncoder != null ? videoEncoder.getInputSurface() : null;
        if (videoMuxHelper != null) {
            videoMuxHelper.release();
        }
        if (audioMuxHelper != null) {
            audioMuxHelper.release();
        }
        if (virtualDisplay != null && virtualDisplay.getSurface() == ownSurface) {
            virtualDisplay.setSurface(null);
        }
        if (recordHandlerThread != null) {
            recordHandlerThread.quitSafely();
            recordHandlerThread = null;
        }
        // Any exception from stop or release is ignored, and the reference is cleared either way.
        if (mMuxer != null) {
            try {
                mMuxer.stop();
                mMuxer.release();
            } catch (final Exception e) {
                //ignore
            }
            mMuxer = null;
        }

        recordHandlerThread = null;
    }

}
