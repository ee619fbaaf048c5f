/*
 * Static helpers for file-system housekeeping: checking that external storage is mounted, creating
 * a directory tree, deleting a file or directory tree depth-first, testing whether a string is
 * blank, and summing the byte size of a directory tree. createDirectory uses isBlank to reject
 * unusable paths before touching the disk. deleteDirectory and getFolderSize both recurse through
 * listFiles. No state is kept between calls.
 */
package com.tencent.icreate_unity_share.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DirectoryUtil {


    /**
     * sd卡是否存在
     */
    public static boolean isSDExists() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only
        // (MEDIA_MOUNTED_READ_ONLY) gives false.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 递归创建文件夹
     * @param dirPath 文件夹路径
     * @return 创建成功返回true, 否则返回false
     */
    public static boolean createDirectory(String dirPath) {
        final String tag = "createDirectory";

        // Null, empty, whitespace-only and the literal text "null" all return false here without
        // touching the disk.
        if (isBlank(dirPath)) {
            return false;
        }

        try {
            File destDirs = new File(dirPath);

            // An existing path counts as success, so calling this twice for one path returns true
            // both times.
            if (destDirs.exists()) {
                Log.e(tag, "The directory [ " + dirPath + " ] has already exists");
                return true;
            }

            // destDirs was built before this step, so the added separator changes only the logged
            // text.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }

            // 创建目录
            if (destDirs.mkdirs()) {
                Log.e(tag, "create directory [ " + dirPath + " ] success");
                return true;
            }
        } catch (Throwable t) {
            // Any Throwable, such as a SecurityException from the file checks, is logged and
            // turned into false.
            Log.e(tag, t.getMessage());
            return false;
        }

        // Reached when mkdirs, which also creates missing parents, returns false.
        Log.e(tag, "create directory [ " + dirPath + " ] failed");
        return false;
    }

    /**
     * 删除dir下dirs或files
     */
    public static boolean deleteDirectory(File dir) {

        // Children go before the directory itself because File.delete fails on a non-empty
        // directory. A plain file skips straight to the final delete. A null dir throws
        // NullPointerException, since nothing catches it.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null on an I/O error, so the children are skipped and the final
            // delete decides the result.
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirectory(children[i]);
                    // The walk stops at the first failure. Entries deleted before it stay deleted.
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    /**
     * 是否为空字符串
     * @return 为空或为空字符返回true
     */
    public static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }
        int strLen = string.length();
        // Besides empty input, the four-character text "null" is treated as blank.
        if ((strLen == 0) || (string.equals("null"))) {
            return true;
        }
        // Example: " \t" passes every whitespace check and returns true, while " a" returns false
        // at its second character.
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }

        return true;
    }


    /**
     * Sums file lengths recursively, and directory entries themselves add nothing. A folder with a
     * 100-byte file and a subfolder holding a 50-byte file gives 150.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            // listFiles returns null for a plain file or on an I/O error, so fileList.length
            // throws. The catch then returns the size summed so far, which is 0 for a plain file.
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            // An exception inside a subdirectory is caught by that recursive call, so its partial
            // total is still added and the outer loop continues.
            e.printStackTrace();
        }
        return size;
    }

}
