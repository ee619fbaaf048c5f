/*
 * Static MD5 helpers that return lowercase hex: one hashes a string's UTF-8 bytes, the other
 * drains and closes a stream while digesting it. The class holds no state and cannot be
 * instantiated.
 */
package com.tencent.grobot.system;

import com.tencent.up.nb.core.utils.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrpyt {

    private Encrpyt() {}

    public static String md5(String password) {
        try {
            byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] result = md.digest(bytes);
            // Each digest byte becomes two hex characters, so the 16-byte MD5 yields 32. For
            // example, byte 0x0a gets a leading 0 and becomes "0a", and byte -1 becomes "ff"
            // through b & 0xff.
            StringBuilder sb = new StringBuilder(result.length << 1);
            for (byte b : result) {
                if ((b & 0xFF) < 0x10) {
                    // 小于16的数用两个字符表示，不足两位则前面添0
                    sb.append("0");
                }
                // 注意此处 用Integer.toHexString(int) 而不是 Integer.toHexString(byte)
                // b & 0xff  可用于拓展一个byte为一个int而不改变其数值（ 注意此处 & 运算符两端的类型均为int ）
                // 例如： 先执行(int)0xff即0x000000ff  再执行b & 0x000000ff，得到即是b的int值
                // 同样可用于右移、左移应用后补零操作数的拓展
                sb.append(Integer.toHexString(b & 0xff));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException ignored) {
            // never occur
        }
        // Reached only if the platform lacks MD5; the input is then returned unhashed.
        return password;
    }

    public static String md5(InputStream inputStream) throws IOException {
        MessageDigest md;
        DigestInputStream digestInputStream = null;
        try {
            md = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(inputStream, md);
            byte[] b = new byte[1024 * 256];
            // The loop body is empty because DigestInputStream updates the digest on every read;
            // the loop stops at end of stream. Closing the digest stream in finally also closes
            // the caller's stream.
            while (digestInputStream.read(b) > 0) {
            }
            byte[] digest = digestInputStream.getMessageDigest().digest();
            return MD5Util.bytesToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (digestInputStream != null) {
                digestInputStream.close();
            }
        }
    }
}
