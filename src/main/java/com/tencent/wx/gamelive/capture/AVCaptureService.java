/*
 * Hosts a bound Android service that turns a screen-capture consent result into a MediaProjection
 * and drives both video and audio capture from it. Binding does the setup: onBind goes foreground
 * on API 26 and up, reads the capture size, frame rate, dpi and consent extras from the Intent,
 * and creates the projection. The client then reaches the instance through
 * ScreenCaptureBinder.getService(). Video frames flow from the projection through an
 * OffscreenRenderer into the encoder surface supplied by WXLivePush, while AudioPlaybackCapture
 * pulls played-back audio from the same projection. Set the listener before either start call,
 * because it is handed to the renderer and to the audio capture when they are built.
 */
package com.tencent.wx.gamelive.capture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Surface;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.WXLivePush;

public class AVCaptureService extends Service {

    private static final String TAG = "WXGameLive.AVCaptureService";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Stays null when getMediaProjection throws in onBind; startScreenCapturing,
     * pauseScreenCapturing, resumeScreenCapturing and startAudioCapturing then return at once.
     */
    private MediaProjection mMediaProjection = null;
    /**
     * Non-null only between startScreenCapturing and stopScreenCapturing or onDestroy; the
     * projection callback uses this to tell whether screen capture is running.
     */
    private OffscreenRenderer mOffscreenRenderer = null;
    private AudioPlaybackCapture mAudioPlaybackCapture = null;
    private Notification mNotification;
    private IAVCaptureListener mAVCaptureListener = null;
    /** capture param */
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    private int mFps = 30;
    private int mDpi = 1;

    @Override
    public void onCreate() {}

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ScreenCaptureService onBind");

        NotificationManager manager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification channel and the foreground start run only on API 26 and later; below
        // that the service is not put in the foreground here.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel =
                    new NotificationChannel(
                            "live_channel", "WXGameJetpack", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            Notification.Builder builder =
                    new Notification.Builder(getApplicationContext(), "live_channel");
            mNotification = builder.build();
            startForeground(NOTIFICATION_ID, mNotification);
        }

        // resultCode and data are the consent result that getMediaProjection needs; resultCode
        // falls back to 0 when the extra is missing.
        int resultCode = intent.getIntExtra("resultCode", 0);
        @SuppressWarnings("deprecation")
        Intent data = intent.getParcelableExtra("data");
        mVideoWidth = intent.getIntExtra("videoWidth", 720);
        mVideoHeight = intent.getIntExtra("videoHeight", 1280);
        mFps = intent.getIntExtra("fps", 30);
        mDpi = intent.getIntExtra("dpi", 1);
        /** create MediaProjection */
        MediaProjectionManager mProjectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // An IllegalStateException is logged and swallowed, leaving mMediaProjection null; the
        // binder is still returned, so binding succeeds but the capture calls become no-ops.
        try {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            mMediaProjection.registerCallback(mProjectionCallback, null);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getMediaProjection failed: " + e.getMessage());
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "ScreenCaptureService ===onStartCommand");
        return Service.START_NOT_STICKY;
    }

    /**
     * The listener is read only when the renderer or the audio capture is constructed, so calling
     * this after a start call does not reach capture already running; the projection callback
     * reads the field directly.
     */
    public void setCaptureListener(IAVCaptureListener listener) {
        mAVCaptureListener = listener;
    }

    public void startScreenCapturing() {
        if (mMediaProjection == null) {
            return;
        }
        // The encoder input surface is sized to the bound width and height, and the renderer draws
        // captured frames onto it.
        Surface encodeSurface =
                WXLivePush.sharedInstance().prepareEncoderInputSurface(mVideoWidth, mVideoHeight);

        /** create OffscreenRenderer */
        mOffscreenRenderer =
                new OffscreenRenderer(
                        mVideoWidth,
                        mVideoHeight,
                        mDpi,
                        mFps,
                        mMediaProjection,
                        encodeSurface,
                        mAVCaptureListener);

        mOffscreenRenderer.startRenderThread();
        mOffscreenRenderer.createVirtualDisplay();
    }

    /**
     * Forwarded only when a renderer exists, so before startScreenCapturing or after a stop this
     * and resumeScreenCapturing do nothing.
     */
    public void pauseScreenCapturing() {
        if (mMediaProjection == null) {
            return;
        }
        if (mOffscreenRenderer != null) {
            mOffscreenRenderer.pause();
        }
    }

    public void resumeScreenCapturing() {
        if (mMediaProjection == null) {
            return;
        }
        if (mOffscreenRenderer != null) {
            mOffscreenRenderer.resume();
        }
    }

    /**
     * This does not check the projection: it tears down the renderer if present and always asks
     * WXLivePush to destroy the encoder, even when nothing was started. The projection stays
     * alive, so startScreenCapturing can build a new renderer later.
     */
    public void stopScreenCapturing() {
        if (mOffscreenRenderer != null) {
            mOffscreenRenderer.release();
            mOffscreenRenderer.shutdown();
            mOffscreenRenderer = null;
        }
        WXLivePush.sharedInstance().destroyEncoder();
    }

    public void startAudioCapturing() {
        if (mMediaProjection == null) {
            return;
        }
        // Each call builds a new capture with the current listener; below API 29 startRecording
        // returns without capturing and without reporting an error.
        mAudioPlaybackCapture = new AudioPlaybackCapture(mMediaProjection, mAVCaptureListener);
        mAudioPlaybackCapture.startRecording();
    }

    /**
     * Only reaches an existing capture, so call it after startAudioCapturing; a sink passed
     * earlier is dropped.
     */
    public void setAudioDataSink(IPcmDataSink ds) {
        if (mAudioPlaybackCapture != null) {
            mAudioPlaybackCapture.setAudioDataSink(ds);
        }
    }

    public void pauseAudioCapturing(boolean isPause) {
        if (mAudioPlaybackCapture != null) {
            mAudioPlaybackCapture.pauseRecording(isPause);
        }
    }

    public void stopAudioCapturing() {
        if (mAudioPlaybackCapture != null) {
            mAudioPlaybackCapture.stopRecording();
            mAudioPlaybackCapture = null;
        }
    }

    /**
     * Tears down audio, then video, then the projection. The callback is unregistered before
     * stop() and the renderer is already null by then, so this shutdown does not report
     * CAPTURE_SERVICE_STOPPED to the listener.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "ScreenCaptureService onDestroy");
        if (mAudioPlaybackCapture != null) {
            mAudioPlaybackCapture.stopRecording();
            mAudioPlaybackCapture = null;
        }
        if (mOffscreenRenderer != null) {
            mOffscreenRenderer.release();
            mOffscreenRenderer.shutdown();
            mOffscreenRenderer = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        // Passing true also removes the foreground notification.
        stopForeground(true);
        Log.i(TAG, "ScreenCaptureService onDestroy OK");
        super.onDestroy();
    }

    public class ScreenCaptureBinder extends Binder {

        public AVCaptureService getService() {
            return AVCaptureService.this;
        }
    }

    private final IBinder mBinder = new ScreenCaptureBinder();

    /**
     * Because of the guard below, a projection stop during audio-only capture, or after
     * stopScreenCapturing, reaches no listener.
     */
    private final MediaProjection.Callback mProjectionCallback =
            new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    Log.e(TAG, "MediaProjection onStop");
                    // report the stop only while screen capture is running
                    if (mOffscreenRenderer != null && mAVCaptureListener != null) {
                        mAVCaptureListener.onAVCaptureError(
                                IAVCaptureListener.CAPTURE_SERVICE_STOPPED);
                    }
                }
            };
}
