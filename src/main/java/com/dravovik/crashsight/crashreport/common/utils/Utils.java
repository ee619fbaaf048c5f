/*
 * Static helpers through which the crash module touches the platform and the disk. Files are read
 * fully into memory through readBytes and then either zipped with cached text or cut to a length.
 * A lock file in the app's files directory is taken or refused by its age, so a holder that never
 * unlocks blocks others only until expiredMs has passed.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {
    public static Context getApplicationContext(Context context) {
        // Falls back to the context it was given, which may itself be null, when there is no
        // application context.
        if (context == null || context.getApplicationContext() == null) {
            return context;
        }
        return context.getApplicationContext();
    }

    /** A system property, or "fail" when it can't be read or isn't set. */
    public static String getSystemProperty(Context context, String key) {
        try {
            // SystemProperties is reached by reflection. An unset or empty value is treated the
            // same as a failure.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            if (value != null && !value.equals("")) {
                return (String) value;
            }
        } catch (Throwable e) {
            ELog.warn(e);
        }
        return "fail";
    }

    /** Takes the lock file unless another holder took it less than expiredMs ago. */
    public static synchronized boolean tryLockSecurityFile(Context context, String name, long expiredMs) {
        File lock = new File(context.getFilesDir(), name);
        if (lock.exists()) {
            // A younger file means another holder. For example, with expiredMs 60000, a lock
            // touched 10 s ago is refused, while one touched 2 min ago is deleted and taken again.
            if (System.currentTimeMillis() - lock.lastModified() < expiredMs) {
                return false;
            }
            lock.delete();
        }
        try {
            // createNewFile is atomic, so when two processes race here only one gets true;
            // synchronized only orders the callers within this process.
            return lock.createNewFile();
        } catch (IOException e) {
            ELog.warn(e);
            return false;
        }
    }

    public static synchronized boolean unLockSecurityFile(Context context, String name) {
        // Deletes the file no matter who took the lock, and returns false when no file was there.
        return new File(context.getFilesDir(), name).delete();
    }

    public static String getStackTraceString(Throwable tr) {
        StringWriter writer = new StringWriter();
        tr.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** A zip of the file (when given) and of the cached text under entryName; null on failure. */
    public static byte[] zipFileAndCacheToBytes(File file, String cache, String entryName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the zip's end, so toByteArray is read only after the try
        // block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A missing file is skipped rather than treated as an error, so with neither a file
            // nor a cache the result is an empty zip.
            if (file != null && file.exists()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(readBytes(file));
            }
            if (cache != null) {
                zip.putNextEntry(new ZipEntry(entryName));
                zip.write(cache.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            ELog.error(e);
            return null;
        }
        return bytes.toByteArray();
    }

    /** The file's text, cut to maxLength chars: its end when keepTail, else its start. */
    public static String getFileContent(File file, int maxLength, boolean keepTail) {
        try {
            String content = new String(readBytes(file), "UTF-8");
            if (content.length() <= maxLength) {
                return content;
            }
            // The cut counts chars, not bytes. With maxLength 5, "abcdefgh" gives "defgh" when
            // keepTail is set and "abcde" otherwise.
            return keepTail ? content.substring(content.length() - maxLength) : content.substring(0, maxLength);
        } catch (IOException e) {
            ELog.error(e);
            return null;
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
