/*
 * Writes tagged logcat messages, but only while the shared Track instance has isDebug set. Each
 * public level method adds the "Track_" prefix to the tag and passes the text to one private
 * writer. That writer splits long text into 1024-character pieces and sends each piece to the
 * matching android.util.Log call.
 */
package com.tencent.box.trackLite.expand;

import android.util.Log;

import com.tencent.box.trackLite.Track;

public class LOG {

	private static String COMPONENT_TAG_PREFIX = "Track_";

	public static void loggV(String tag, String msg) {
		log(Log.VERBOSE, COMPONENT_TAG_PREFIX + tag, msg);
	}

	public static void loggI(String tag, String msg) {
		log(Log.INFO, COMPONENT_TAG_PREFIX + tag, msg);
	}

	public static void loggD(String tag, String msg) {
		log(Log.DEBUG, COMPONENT_TAG_PREFIX + tag, msg);
	}

	public static void loggW(String tag, String msg) {
		log(Log.WARN, COMPONENT_TAG_PREFIX + tag, msg);
	}

	public static void loggE(String tag, String msg) {
		log(Log.ERROR, COMPONENT_TAG_PREFIX + tag, msg);
	}

	private static void log(int priority, String tag, String msg) {
		// The flag is read on every call, so changing isDebug takes effect for the next message.
		if (Track.getInstance().isDebug == false) {
			return;
		}
		// Split long messages into chunks so logcat does not truncate them
		int MAX_LOG_LENGTH = 1024;
		// A 2500-character message prints as three pieces: 0–1023, 1024–2047 and 2048–2499. An
		// empty message prints nothing.
		for (int i = 0; i < msg.length(); i = i + MAX_LOG_LENGTH) {
			String str = null;
			if (msg.length() > i + MAX_LOG_LENGTH) {
				str = msg.substring(i, i + MAX_LOG_LENGTH);
			} else {
				str = msg.substring(i);
			}
			switch (priority) {
			case Log.ERROR:
				Log.e(tag, str);
				break;
			case Log.WARN:
				Log.w(tag, str);
				break;
			case Log.DEBUG:
				Log.d(tag, str);
				break;
			case Log.INFO:
				Log.i(tag, str);
				break;
			case Log.VERBOSE:
				Log.v(tag, str);
				break;
			// Priorities other than these five are dropped silently.
			default:
				break;
			}
		}
	}
}
