// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP request to the endpoint named by the system property cos.endpoint.
package com.tencent.qcloud.core.auth;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {
    /** HMAC-SHA1 of the text under the key; null when it can't be made. */
    public static byte[] hmacSha1(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** Lower-case hex digits of the bytes. */
    public static char[] encodeHex(byte[] data) {
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = digits[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = digits[data[i] & 0xf];
        }
        return out;
    }
}
