/*
 * Moves download events from whatever thread reports them to the main thread. The package-private
 * send methods pack their arguments into an Object array and post it as a Message to a Handler
 * bound to the main looper. handleMessage unpacks the array and calls the matching on method,
 * which forwards to the outer listener if one is set, so events handled before setOuterListener is
 * called are dropped. Static state makes a one-time log entry for the first message that carries
 * arguments.
 */
package com.tencent.icreate.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * This Class is used to deal with downloading messages. It dispatches them on
 * the main thread to the outer listener.
 */
public class DownLoadHandler implements IDownloadListener {
	public static final int SUCCESS_MESSAGE = 0;
	public static final int FAILURE_MESSAGE = 1;
	public static final int START_MESSAGE = 2;
	public static final int FINISH_MESSAGE = 3;
	public static long diffTsFromServer;
	/**
	 * Static, so the one-time log below fires once for all instances together, not once per
	 * handler.
	 */
	private static boolean isCheckTS;

	private final String LOG_TAG = "icreat_down";

	private IDownloadListener outerListener = null;


	private Looper looper = null;
	private Handler handler;

	public DownLoadHandler() {
		super();
		looper = Looper.getMainLooper();
		// Binding to the main looper means every posted message is handled on the main thread,
		// whichever thread called the send method.
		handler = new ResponderHandler(this, looper);
	}

	// 在指定线程上处理消息
	private static class ResponderHandler extends Handler {
		private final DownLoadHandler mResponder;

		ResponderHandler(DownLoadHandler responder, Looper looper) {
			super(looper);
			mResponder = responder;
		}

		@Override
		public void handleMessage(Message msg) {

			mResponder.handleMessage(msg);
		}
	}

	private void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case SUCCESS_MESSAGE:
				// The casts rely on the layout built in sendSuccessMessage (Boolean, Long,
				// String); a mismatch throws ClassCastException, which is caught below.
				Object[] obj = (Object[]) msg.obj;
				if (obj == null || obj.length < 3) {
					Log.e(LOG_TAG, "SUCCESS_MESSAGE didn't got enough params");
				} else {
					onSuccess((Boolean) obj[0], (Long) obj[1], (String) obj[2]);
				}
				break;
			case FAILURE_MESSAGE:
				obj = (Object[]) msg.obj;
				if (obj == null || obj.length < 2) {
					Log.e(LOG_TAG, "FAILURE_MESSAGE didn't got enough params");
				} else {
					onFailure((String) obj[0], (Throwable) obj[1]);
				}
				break;
			case FINISH_MESSAGE:
				// FINISH_MESSAGE carries a null payload, so it needs no argument check.
				onFinish();

				break;
			case START_MESSAGE:
				// START_MESSAGE carries progress: sendProgressMessage(0.5f) posts {0.5f}, which
				// arrives here and calls onProgress(0.5f).
				obj = (Object[]) msg.obj;
				if (obj == null || obj.length < 1) {
					Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
				} else {
					onProgress((Float) obj[0]);
				}
				break;
			}
		} catch (Throwable error) {
			// Any throwable from unpacking or from the listener is only printed, so the timestamp
			// check below still runs.
			error.printStackTrace();
		}

		try {
			// The first message with a non-null payload of at least one element sets the flag;
			// finish messages, whose payload is null, never set it.
			if (!isCheckTS) {
				Object[] obj = (Object[]) msg.obj;
				if (obj != null && obj.length >= 1) {
					isCheckTS = true;
					Log.e("http_response", " diffTsFromServer = " + diffTsFromServer + "");
				}
			}
		} catch (Exception e) {
			Log.e("http_response", "ex = " + e.toString());
		}
	}

	private Message obtainMessage(int responseMessage, Object response) {
		// Message.obtain reuses a pooled message and sets this handler as its target.
		return Message.obtain(handler, responseMessage, response);
	}

	private void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	void sendSuccessMessage(boolean success, Long totalDownBytes, String filePath) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { success, totalDownBytes, filePath }));
	}

	void sendFailureMessage(String result, Throwable tr) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { result, tr }));
	}

	void sendProgressMessage(Float progress) {
		sendMessage(obtainMessage(START_MESSAGE, new Object[] { progress }));
	}

	void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	public void setOuterListener(IDownloadListener listener) {
		this.outerListener = listener;
	}

	/**
	 * Run on main thread when download failed.
	 * 
	 * @param result
	 *            ; response
	 * @param tr
	 *            ; throwable
	 */
	public void onFailure(String result, Throwable tr) {
		// With no outer listener set, the event is discarded.
		if (null != outerListener) {
			outerListener.onFailure(result, tr);
		}
	}

	/**
	 * Run on main thread when download successfully.
	 * 
	 * @param success
	 *            ; whether download successfully
	 * @param totalDownBytes
	 *            ; file size
	 * @param savePath
	 *            ; save path
	 */
	public void onSuccess(boolean success, Long totalDownBytes, String savePath) {
		if (null != outerListener) {
			outerListener.onSuccess(success, totalDownBytes, savePath);
		}
	}

	/**
	 * Run on main thread when download in progress.
	 * 
	 * @param f
	 *            ; progress
	 */
	public void onProgress(float f) {
		// Calling an on method directly runs it on the caller's thread; only the send path
		// switches to the main thread.
		if (null != outerListener) {
			outerListener.onProgress(f);
		}
	}

	/**
	 * Run on main thread when download finish.
	 */
	public void onFinish() {
		if (null != outerListener) {
			outerListener.onFinish();
		}
	}

}
