/*
 * Every helper copies through the private copy loop in 8192-byte blocks. The writers end in
 * writeFileFromIS, which creates the parent folder, copies, and always closes the input, so
 * byteArray2File and copyFile open a stream and leave closing to it. Readers give null on failure
 * and writers give false.
 */
package com.tencent.estv.livesdk.utils;

import com.tencent.up.nb.core.utils.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** File helpers; failures are logged and reported by the return value, never thrown. */
public class FileUtils {
    private static final String TAG = "livesdk_FileUtils";

    /** Writes the stream to the file (appending when append), then closes the stream. */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        // A null stream returns false before any file or folder is touched.
        if (is == null) return false;
        File parent = file.getParentFile();
        // getParentFile is null for a bare name such as "a.txt", and then no folder is created.
        if (parent != null) parent.mkdirs();
        // With append false, an existing file is emptied first; a failure midway leaves whatever
        // bytes were already written.
        try (OutputStream os = new FileOutputStream(file, append)) {
            copy(is, os);
            return true;
        } catch (IOException e) {
            L.e(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        } finally {
            // Runs on every path, including a failed open of the output, because the caller hands
            // the stream over.
            closeIO(is);
        }
    }

    public static String readInputStream2String(InputStream is) {
        if (is == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            // Bytes are decoded only after all of them are read, so a UTF-8 character split across
            // two reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            L.e(TAG, "read failed: " + e.getMessage());
            return null;
        } finally {
            closeIO(is);
        }
    }

    public static String readFile2String(File file, String charset) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so that case also gives null.
            return out.toString(charset);
        } catch (IOException e) {
            L.e(TAG, "read " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    public static boolean byteArray2File(byte[] data, File file) {
        return writeFileFromIS(file, new ByteArrayInputStream(data), false);
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // A missing src throws FileNotFoundException here, before writeFileFromIS runs, and
            // the catch below handles it.
            return writeFileFromIS(dest, new FileInputStream(src), false);
        } catch (IOException e) {
            L.e(TAG, "copy " + src + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Copies the zip's entry of that name into the folder; false when it isn't there. */
    public static boolean copyFileFormZip(File zip, String entryName, File dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Matches the whole stored name, so "res/b.png" must be asked for in full, yet the
                // file is written as dir/b.png because only the last path part is kept.
                if (entry.getName().equals(entryName)) {
                    dir.mkdirs();
                    try (OutputStream os = new FileOutputStream(new File(dir, new File(entryName).getName()))) {
                        copy(in, os);
                    }
                    // Returns at the first match; later entries with the same name are never read.
                    return true;
                }
            }
        } catch (IOException e) {
            L.e(TAG, "unzip " + zip + " failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Null entries are skipped and close errors are ignored, so every later entry still gets its
     * close.
     */
    public static void closeIO(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Lower-case hex SHA-256 of the file, null when it can't be read. */
    public static String getFileHash256ToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            return MD5Util.bytesToHexString(digest.digest());
        } catch (Exception e) {
            // Catching Exception covers both an unreadable file and NoSuchAlgorithmException, and
            // each gives null.
            L.e(TAG, "hash " + file + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Ends when read returns -1 and closes neither stream; the callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
