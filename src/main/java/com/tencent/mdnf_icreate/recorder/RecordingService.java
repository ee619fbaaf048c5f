/*
 * Runs as a bound screen-recording service that forwards the base recorder's status callbacks to
 * one remote AicRecordingListener, and exposes a binder through which that client sets the
 * listener, sends heartbeats, pauses, continues and closes the notification and float. onCreate
 * starts the alive check and then registers the status listener. Callbacks that arrive before
 * setRecordingListener is called are dropped. The onStart and onStop callbacks share
 * lastVideoSavePath and stopped with the alive-check callback, which deletes the last recorded
 * file if that recording was never marked stopped.
 */
package com.tencent.mdnf_icreate.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.mdnf_icreate.AicRecording;
import com.tencent.mdnf_icreate.AicRecordingListener;
import com.tencent.mdnf_icreate.utils.Logger;
import com.tencent.screenrecorder.FloatStatus;
import com.tencent.screenrecorder.GTScreenRecorderService;
import com.tencent.screenrecorder.interfaces.RecorderStatusListener;
import com.tencent.videocut.utils.FileUtils;
import com.tencent.videocut.utils.thread.ThreadUtils;

/**
 * 录屏服务
 */
public class RecordingService extends GTScreenRecorderService {

    /**
     * Returned on every bind, so all bound clients share this one binder and its single listener
     * slot.
     */
    private final IBinder mBinder = new RecordingBinder();
    /**
     * Handed to the base class by createBundle; no code here puts anything into it.
     */
    private final Bundle bundle = new Bundle();
    /**
     * Stays null until a client calls setRecordingListener; each callback checks it and skips the
     * event while it is null.
     */
    private AicRecordingListener recordingListener;
    private final String TAG = "RecordingService";
    private RecordAliveCheck recordAliveCheck;
    private String lastVideoSavePath = "";
    /**
     * Read by the alive-check callback to decide whether lastVideoSavePath is a leftover file.
     */
    private boolean stopped = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts the alive check before the status listener exists, so recordAliveCheck is
        // non-null by the time closeService or a heartbeat can use it.
        recordAliveCheck();
        setRecorderStatusListener(new RecorderStatusListener() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger logger = Logger.INSTANCE;
                logger.e(TAG, "onError==" + errorMessage);
                if (recordingListener != null)
                    try {
                        recordingListener.onErrorRecording(errorCode, errorMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onStart(String videoSavePath) {
                Logger logger = Logger.INSTANCE;
                logger.e(TAG, "onStart==" + videoSavePath);
                if (recordingListener != null)
                    try {
                        recordingListener.onStart(videoSavePath);
                        // Set only after the remote onStart call returns; if that call throws or
                        // no listener is set, the path and flag keep their previous values.
                        lastVideoSavePath = videoSavePath;
                        stopped = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onStop(String videoSavePath) {
                if (recordingListener != null)
                    try {
                        recordingListener.onStopRecording(videoSavePath);
                        // Marks the recording finished only once the client was told; the
                        // alive-check callback then keeps the file.
                        stopped = true;

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onContinue(String continueVideoPath) {
                if (recordingListener != null)
                    try {
                        recordingListener.onContinue(continueVideoPath);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void backApp() {
                if (recordingListener != null)
                    try {
                        recordingListener.onBackApp();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void closeService() {
                // Stops the alive check before notifying the client, so its callback can no longer
                // delete the file after the service is closed.
                recordAliveCheck.stop();
                if (recordingListener != null)
                    try {
                        recordingListener.closeService();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFloatStatus(FloatStatus floatStatus) {

            }
        });
    }

    private void recordAliveCheck() {
        android.util.Log.d(TAG, "Recorder service start alive check.");
        recordAliveCheck = new RecordAliveCheck();
        // The callback deletes lastVideoSavePath when stopped is still false, and does nothing
        // otherwise.
        recordAliveCheck.start(() -> {
            // 录制未正常停止时删除残留的录屏文件
            if (!stopped) {
                android.util.Log.d(TAG, "Remove the no use recorder file.");
                FileUtils.INSTANCE.delete(lastVideoSavePath);
                return null;
            }
            return null;
        });
    }


    @Override
    public void onDestroy() {
        Logger logger = Logger.INSTANCE;
        logger.e(TAG, "重置录屏的状态");
        if (recordingListener != null) {
            // Notifies the client before the base class tears the recorder down.
            try {
                recordingListener.onDestroy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected Bundle createBundle() {

        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class RecordingBinder extends AicRecording.Stub {

        @Override
        public void continueRecording(String videoPath) throws RemoteException {
            // Posted to the main thread through ThreadUtils, whereas pauseRecording runs directly
            // on the calling thread.
            ThreadUtils.INSTANCE.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    continueRecorder(videoPath);
                }
            });
        }

        @Override
        public void onProcessHeartBeat() throws RemoteException {
            // A heartbeat is forwarded only once onCreate has created the alive check.
            if (recordAliveCheck != null) {
                recordAliveCheck.onProcessHeartBeat();
            }
        }

        @Override
        public void pauseRecording() throws RemoteException {
            pauseRecorder();
        }

        @Override
        public void closeNotionAndFloat() throws RemoteException {
            ThreadUtils.INSTANCE.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    RecordingService.this.closeNotionAndFloat();
                }
            });
        }


        @Override
        public void setRecordingListener(AicRecordingListener recordingListener)
                throws RemoteException {
            // Replaces any earlier listener, so only the most recent caller receives events.
            RecordingService.this.recordingListener = recordingListener;
        }
    }
}
