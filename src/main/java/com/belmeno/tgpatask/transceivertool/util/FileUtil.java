/*
 * File helpers for the module: choosing its base folder, reading and writing UTF-8 text, creating
 * files with their parent folders, zipping one file and deleting. Reads and the zip share copy,
 * which streams 8 KB at a time and leaves closing to the caller's try-with-resources.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    /** The app's external files folder, or its internal one where there is none. */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder is used then.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        // A null path counts as absent rather than throwing.
        return path != null && new File(path).exists();
    }

    public static String getStringFromFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return read(in);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    public static void saveFile(String path, String text) throws IOException {
        createFile(path);
        try (OutputStream out = new FileOutputStream(path)) {
            // FileOutputStream truncates an existing file, so the text replaces the old contents
            // instead of being appended.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            // An existing file returns true untouched; otherwise the parent folders are made
            // first, because createNewFile fails when they are missing.
            return file.exists() || (createDirs(file.getParent()) && file.createNewFile());
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            return false;
        }
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so 0 does not prove the file exists.
        return new File(path).length();
    }

    /** Zips the file src into zip, as one entry under its own name. */
    public static boolean compress(String src, String zip) {
        File file = new File(src);
        try (InputStream in = new FileInputStream(file);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry holds only the base name, e.g. src "/x/y/log.txt" stores "log.txt"; an
            // existing zip is overwritten.
            out.putNextEntry(new ZipEntry(file.getName()));
            copy(in, out);
            out.closeEntry();
            return true;
        } catch (IOException e) {
            LogUtil.e("TGPATask", e.toString());
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
