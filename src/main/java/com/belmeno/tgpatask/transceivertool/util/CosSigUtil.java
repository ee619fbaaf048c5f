/*
 * Computes a file's MD5 digest by streaming the file in 8 KB chunks.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CosSigUtil {
    /** The file's MD5 as lowercase hex, or "" if it can't be read. */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder hex = new StringBuilder();
            // %02x pads each byte to two digits, e.g. 0x0a becomes "0a", so a digest is always 32
            // characters and "" can only mean a failure.
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
            return "";
        }
    }
}
