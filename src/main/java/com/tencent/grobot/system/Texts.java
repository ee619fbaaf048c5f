/*
 * Reads an entire InputStream into memory and decodes it as UTF-8, returning null if reading
 * fails. The stream is always closed afterwards, even on failure, so callers must not reuse it.
 */
package com.tencent.grobot.system;

import com.tencent.up.nb.core.utils.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Texts {
    private static final String TAG = "Texts";

    private Texts() {}

    public static String read(InputStream inputStream) {
        String s = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                bs.write(buff, 0, len);
            }
            // Decoding happens once on the full buffer, so multi-byte characters split across
            // 1024-byte reads stay intact.
            s = bs.toString(StandardCharsets.UTF_8.name());
            try {
                bs.close();
            } catch (IOException ex) {
                TLog.d(TAG, "read closing bs failed" + ex);
            }
            TLog.d(TAG, "read done.");
        } catch (IOException e) {
            TLog.d(TAG, "read failed" + e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
                TLog.d(TAG, "read closing is failed" + ex);
            }
        }
        return s;
    }
}
