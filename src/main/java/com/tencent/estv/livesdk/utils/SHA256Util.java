/*
 * Hashes text with SHA-256 and hex-encodes the digest with MD5Util.bytesToHexString.
 */
package com.tencent.estv.livesdk.utils;

import com.tencent.up.nb.core.utils.MD5Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {
    /** Lower-case hex SHA-256 of the text's UTF-8 bytes. */
    public static String getSHA256(String text) {
        try {
            // The UTF-8 encoding is fixed, so the same text gives the same hash on every device.
            return MD5Util.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this only converts the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
