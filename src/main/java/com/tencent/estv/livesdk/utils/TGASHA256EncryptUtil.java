/*
 * Builds a token by joining roomId, userId, channel and time with no separator and hashing the
 * result with SHA256Util. Both the input and the result are logged.
 */
package com.tencent.estv.livesdk.utils;

public class TGASHA256EncryptUtil {

    private static final String TAG = "TGASHA256EncryptUtil";

    public static String getToken(String roomId, String userId, String channel, String time) {
        String ori = roomId + userId + channel + time;
        L.d(TAG, "getToken ori: " + ori);
        String result = SHA256Util.getSHA256(ori);
        L.d(TAG, "getToken result: " + result);
        return result;
    }
}
