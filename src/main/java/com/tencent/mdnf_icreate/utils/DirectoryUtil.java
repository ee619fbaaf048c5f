/*
 * Static helpers that check whether external storage is mounted, create a directory tree, test for
 * a blank string and sum the sizes of all files under a folder.
 */
package com.tencent.mdnf_icreate.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DirectoryUtil {
    /**
     * 检查SD卡是否存在
     *
     * @return 存在返回 true ,不存在返回 false
     */
    public static boolean isSDExists() {
        // Only the mounted state counts, so storage mounted read-only gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 根据路径，递归创建文件夹
     *
     * @param path 目录路径
     * @return 目录已存在或创建成功返回 true
     */
    public static boolean createDirectory(String path) {

        // Null, empty, whitespace-only input and the literal text "null" are all rejected before
        // any File is built.
        if (isBlank(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // Returns true for any existing path, even when that path is a regular file.
            if (file.exists()) {
                Log.d("createDirectory", "The directory " + "[ " + path + " ] has already exists");
                return true;
            }
            // The file object is already built, so the added separator only changes the log
            // messages.
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            // 创建目录
            if (file.mkdirs()) {
                Log.d("createDirectory", "create directory " + "[ " + path + " ] success");
                return true;
            }
        } catch (Throwable e) {
            Log.d("createDirectory", e.getMessage());
            return false;
        }
        // Reached when mkdirs returns false, for example because a parent could not be created.
        Log.d("createDirectory", "create directory " + "[ " + path + " ] failed");
        return false;
    }


    public static boolean isBlank(String s) {
        if (s == null || s.length() == 0 || s.equals("null")) {
            return true;
        } else {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        try {
            // listFiles returns null when the folder is not a directory or cannot be read; the
            // loop then throws, the catch absorbs it, and the size counted so far is returned. For
            // a.txt of 10 bytes and sub/b.txt of 5 bytes, the result is 15.
            File[] fileList = folder.listFiles();
            for (File file : fileList) {
                if (file.isDirectory()) {
                    size += getFolderSize(file);
                } else {
                    size = size + file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }
}
