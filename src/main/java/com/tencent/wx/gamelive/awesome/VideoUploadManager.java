/*
 * Uploads recorded videos one round id at a time, leaving a two-minute gap between uploads.
 * addTasks starts the first upload on the caller's thread and puts the remaining ids in a shared
 * sorted set. Each UploadVideoTask calls AwesomeRecordManager.tryUploadVideo, and success and
 * failure both lead to handleResult. handleResult either takes the next id and schedules it on the
 * shared Timer, or, once the set is empty, clears isRunning and cancels and drops the timer. All
 * state is static, so every instance and every task shares one queue, flag and timer.
 */
package com.tencent.wx.gamelive.awesome;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mars.ilink.xlog.Log;
import com.tencent.wx.gamelive.util.UploadUtil;
import com.tencent.wx.gamelive.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoUploadManager {
    private static final String TAG = "WXGameLive.VideoUploadManager";
    private static volatile VideoUploadManager singleton;
    private static final String TIMER_NAME = "Upload_Awesome_Video";
    private static Context mApplicationContext;
    /**
     * 2 * 60 * 1000 = 120000 ms, the delay before each queued upload after the previous one
     * reports back.
     */
    private static final long UPLOAD_INTERVAL = 2 * 60 * 1000;
    /**
     * A sorted set, so duplicate ids collapse into one and pollFirst returns the id that sorts
     * first, not the one added first.
     */
    private static final ConcurrentSkipListSet<String> uploadVideoQueue
        = new ConcurrentSkipListSet<>();
    /**
     * Set to true when a task starts and set back to false only when handleResult finds the queue
     * empty.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * A cancelled Timer cannot schedule again, so the field is nulled on drain and a fresh one is
     * built under the lock in addTasks.
     */
    private static Timer uploadTimer = new Timer(TIMER_NAME);
    /**
     * Guards every read and replacement of uploadTimer, which caller threads and callback threads
     * both touch.
     */
    private static final Lock lock = new ReentrantLock();

    private VideoUploadManager(Context context) {
        // The field is static, so only the context passed to the first getInstance call is kept.
        this.mApplicationContext = context;
    }

    public static VideoUploadManager getInstance(Context appContext) {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (singleton == null) {
            synchronized (VideoUploadManager.class) {
                if (singleton == null) {
                    singleton = new VideoUploadManager(appContext);
                }
            }
        }
        return singleton;
    }

    public void addTasks(List<String> uploadRoundIdList) {
        if (Utils.isNullOrEmpty(uploadRoundIdList)) {
            return;
        }
        Log.i(TAG, "addTasks uploadRoundIdList.size = %d "
            + " isRunning = %b , uploadVideoQueue.size = %d",
            uploadRoundIdList.size(), isRunning.get(), uploadVideoQueue.size());
        // While a chain is active the ids are only queued, and the running chain picks them up
        // through handleResult.
        if (isRunning.get()) {
            uploadVideoQueue.addAll(uploadRoundIdList);
        } else {
            // remove(0) changes the caller's list. The rest are queued and a live timer is made
            // before the first id is uploaded on the calling thread, so its result, even a
            // synchronous failure, finds them.
            UploadVideoTask uploadVideoTask = new UploadVideoTask(
                uploadRoundIdList.remove(0));
            uploadVideoQueue.addAll(uploadRoundIdList);
            lock.lock();
            try {
                if (uploadTimer == null) {
                    uploadTimer = new Timer(TIMER_NAME);
                }
            } finally {
                lock.unlock();
            }
            uploadVideoTask.run();
        }
    }

    private static final class UploadVideoTask extends TimerTask {
        public final String roundId;

        public UploadVideoTask(String roundId) {
            this.roundId = roundId;
        }

        @Override
        public void run() {
            // Marked before the upload starts, so addTasks calls made during the upload only
            // enqueue.
            isRunning.set(true);
            Log.i(TAG, "uploadVideoTask tryUploadVideo "
                    + " roundId = %s",
                roundId);
            AwesomeRecordManager.getInstance(mApplicationContext).tryUploadVideo(roundId,
                new UploadUtil.UploadListener() {
                    @Override
                    public void onSuccess(String reason) {
                        Log.i(TAG, "UploadVideoTask success "
                                + " roundId = %s",
                            roundId);
                        handleResult();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        Log.w(TAG, "UploadVideoTask onFailed "
                                + " roundId = %s",
                            roundId);
                        handleResult();
                    }
                });
        }

        /**
         * Continues or ends the chain that run started, and is reached from both upload callbacks.
         */
        private void handleResult() {
            if (!uploadVideoQueue.isEmpty()) {
                String pollRoundId = uploadVideoQueue.pollFirst();
                // An empty id returns here without scheduling anything or touching isRunning.
                if (TextUtils.isEmpty(pollRoundId)) {
                    return;
                }
                lock.lock();
                try {
                    // With no timer nothing is scheduled, and the polled id has already left the
                    // queue.
                    if (uploadTimer != null) {
                        Log.i(TAG, "uploadTimer.schedule uploadVideoTask "
                            + " roundId = %s", pollRoundId);
                        uploadTimer.schedule(new UploadVideoTask(pollRoundId), UPLOAD_INTERVAL);
                    }
                } finally {
                    lock.unlock();
                }
            } else {
                lock.lock();
                try {
                    isRunning.set(false);
                    if (uploadTimer != null) {
                        // cancel also discards any tasks still scheduled on this timer.
                        uploadTimer.cancel();
                    }
                    uploadTimer = null;
                    Log.i(TAG, "uploadTimer cancel");
                } finally {
                    lock.unlock();
                }
            }
        }
    }
}
