/*
 * Carries one crash between the handlers, the database and the upload. toJson and fromJson use the
 * same keys and write the byte arrays as Base64 without line breaks, so a bean survives the round
 * trip except for id, which neither method writes.
 */
package com.dravovik.crashsight.crashreport.crash;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/** One crash as kept and sent; ordered by time. */
public class CrashDetailBean implements Comparable<CrashDetailBean> {
    /**
     * The type codes are stored and sent as plain ints. fromJson reads a missing type as 0, which
     * is a Java crash.
     */
    public static final int TYPE_JAVA_CRASH = 0;
    public static final int TYPE_JAVA_CATCH = 1;
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_ANR = 3;
    public static final int TYPE_OOM = 4;

    /** The database row, -1 until saved. */
    public long id = -1;
    public String uuid;
    public int type;
    public long time;
    public String processName;
    public String threadName;
    public String exceptionType;
    public String message;
    public String stack;
    /** The user log, zipped. */
    public byte[] userLog;
    public byte[] addition;
    public boolean isRetry;

    @Override
    public int compareTo(CrashDetailBean other) {
        // Ordering looks at time alone, so two crashes in the same millisecond compare as equal.
        return Long.compare(time, other.time);
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("uuid", uuid).put("type", type).put("time", time)
                    .put("process", processName).put("thread", threadName).put("exceptionType", exceptionType)
                    .put("message", message).put("stack", stack).put("retry", isRetry)
                    .put("userLog", userLog == null ? null : Base64.encodeToString(userLog, Base64.NO_WRAP))
                    .put("addition", addition == null ? null : Base64.encodeToString(addition, Base64.NO_WRAP));
        } catch (JSONException e) {
            // The keys are constants and no value is a double, so put's checked JSONException is
            // wrapped instead of being pushed onto every caller.
            throw new IllegalStateException(e);
        }
    }

    public static CrashDetailBean fromJson(JSONObject json) {
        CrashDetailBean crash = new CrashDetailBean();
        // toJson drops null fields, because put with null removes the key. optString with a null
        // fallback then gives null back, so absent fields stay null.
        crash.uuid = json.optString("uuid", null);
        crash.type = json.optInt("type");
        crash.time = json.optLong("time");
        crash.processName = json.optString("process", null);
        crash.threadName = json.optString("thread", null);
        crash.exceptionType = json.optString("exceptionType", null);
        crash.message = json.optString("message", null);
        crash.stack = json.optString("stack", null);
        crash.isRetry = json.optBoolean("retry");
        String log = json.optString("userLog", null);
        crash.userLog = log == null ? null : Base64.decode(log, Base64.NO_WRAP);
        String addition = json.optString("addition", null);
        crash.addition = addition == null ? null : Base64.decode(addition, Base64.NO_WRAP);
        return crash;
    }
}
