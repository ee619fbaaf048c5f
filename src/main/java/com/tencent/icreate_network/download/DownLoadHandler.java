/*
 * Moves download events from a worker thread onto the main thread and forwards them to one outer
 * IDownloadListener. A send*Message call packs its arguments into an Object[] and posts it, tagged
 * with a message id, to a ResponderHandler bound to the main Looper. handleMessage unpacks the
 * array by id and calls the matching on* method, which passes the event on only if
 * setOuterListener has supplied a listener. Events handled while no listener is set are dropped,
 * not queued.
 */
package com.tencent.icreate_network.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 下载回调分发器：将下载线程发出的事件通过主线程 Handler 转交给外部设置的 {@link IDownloadListener}。
 */
public class DownLoadHandler implements IDownloadListener {

    /**
     * Read only by the one-time log in handleMessage; nothing in this class assigns it.
     */
    public static long diffTsFromServer = 0;
    /**
     * Static, so once any instance sets it, no instance in the process logs again.
     */
    private static boolean isCheckTS = false;
    public final static int SUCCESS_MESSAGE = 0;
    public final static int FAILURE_MESSAGE = 1;
    public final static int START_MESSAGE = 2;
    public static final int FINISH_MESSAGE = 3;

    private final String LOG_TAG = "icreat_down";

    /**
     * A static nested class with an explicit reference, so it carries no implicit outer reference;
     * each message it receives is delegated back to the owning DownLoadHandler.
     */
    private static class ResponderHandler extends Handler {
        private final DownLoadHandler mResponder;

        ResponderHandler(DownLoadHandler mResponder, Looper looper) {
            super(looper);
            this.mResponder = mResponder;
        }

        @Override
        public void handleMessage(Message msg) {
            mResponder.handleMessage(msg);
        }
    }

    private Looper looper = null;

    public DownLoadHandler() {
        // 回调统一在主线程执行
        looper = Looper.getMainLooper();
        handler = new ResponderHandler(this, looper);
    }

    // 在主线程分发消息
    private void handleMessage(Message msg) {
        Object[] response;

        try {
            // Each case checks the array length before casting, so a short or null payload is
            // logged instead of delivered. A wrong element type throws ClassCastException, which
            // the catch below absorbs along with anything the outer listener throws.
            switch (msg.what) {
                case SUCCESS_MESSAGE:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 3) {
                        onSuccess((Boolean) response[0], (Long) response[1], (String) response[2]);
                    } else {
                        Log.e(LOG_TAG, "SUCCESS_MESSAGE didn't got enough params");
                    }
                    break;
                case FAILURE_MESSAGE:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 2) {
                        onFailure((String) response[0], (Throwable) response[1]);
                    } else {
                        Log.e(LOG_TAG, "FAILURE_MESSAGE didn't got enough params");
                    }
                    break;

                case START_MESSAGE:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 1) {
                        // Progress travels under START_MESSAGE. Unboxing the Float means a null
                        // progress throws here and is swallowed by the catch.
                        onProgress((Float) response[0]);
                    } else {
                        Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                    }
                    break;
                case FINISH_MESSAGE:
                    onFinish();
                    break;
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }

        try {
            // Triggered by the first message whose payload is a non-empty Object[]; FINISH_MESSAGE
            // carries null and never sets it. After that, diffTsFromServer is not logged again.
            if (!isCheckTS) {
                response = (Object[]) msg.obj;
                if (response != null && response.length >= 1) {
                    isCheckTS = true;
                    Log.e(LOG_TAG, " diffTsFromServer = " + diffTsFromServer);
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "ex = " + ex.toString());
        }

    }

    /**
     * Created in the constructor, so every send method can be called from any thread right after
     * construction.
     */
    private Handler handler;

    private Message obtainMessage(int responseMessageId, Object responseMessageData) {
        // Message.obtain takes a pooled Message with this handler as its target, avoiding a new
        // allocation for each event.
        return Message.obtain(handler, responseMessageId, responseMessageData);
    }

    private void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    /**
     * 成功回调
     *
     * @param status     状态
     * @param fileLength 文件长度
     * @param fileName   文件名
     */
    public void sendSuccessMessage(boolean status, Long fileLength, String fileName) {
        // Example: sendSuccessMessage(true, 2048L, "a.zip") posts {true, 2048, "a.zip"}, which
        // handleMessage unpacks into onSuccess(true, 2048L, "a.zip") on the main thread.
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{status, fileLength, fileName}));
    }

    /**
     * 失败回调
     *
     * @param responseBody 失败信息
     * @param throwable    失败原因
     */
    public void sendFailureMessage(String responseBody, Throwable throwable) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{responseBody, throwable}));
    }

    /**
     * 下载进度
     *
     * @param progress progress
     */
    public void sendProgressMessage(Float progress) {
        sendMessage(obtainMessage(START_MESSAGE, new Object[]{progress}));
    }

    /**
     * 结束
     */
    public void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }


    private IDownloadListener outerListener = null;

    /**
     * 设置回调接口
     *
     * @param outListener
     */
    public void setOuterListener(IDownloadListener outListener) {
        // Only one listener is kept. A later call replaces the earlier one, and passing null
        // silences all further callbacks.
        outerListener = outListener;
    }


//    下载回调
//==============================================================================================================

    @Override
    public void onFailure(String responseBody, Throwable throwable) {
        if (null != outerListener) {
            outerListener.onFailure(responseBody, throwable);
        }
    }

    @Override
    public void onSuccess(boolean status, Long fileLength, String fileName) {
        if (null != outerListener) {
            outerListener.onSuccess(status, fileLength, fileName);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (null != outerListener) {
            outerListener.onProgress(progress);
        }
    }

    @Override
    public void onFinish() {
        if (null != outerListener) {
            outerListener.onFinish();
        }
    }
}
