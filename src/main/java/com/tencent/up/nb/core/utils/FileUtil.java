/*
 * Static file helpers that mostly log failures through TLog and report them as false, null or a
 * zero size instead of throwing; fileCopy is the only one that declares IOException. Size
 * reporting walks a tree through getFileSizes and getFileSize, sums byte counts, and
 * formetFileSize turns the total into a two-decimal string with a binary unit. saveByteToFile
 * builds on createNewFile, which creates missing parent directories before making the file. The
 * two copy-to-SD methods share one pattern: open the source, skip the copy when the destination
 * already has content, and otherwise stream it over in 4 KB chunks.
 */
package com.tencent.up.nb.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtil {
    private static final String TAG = "FileUtil";
    
    /** 
    * 递归删除文件夹中的内容
    * @param dir 要删除的目录的文件对象 
    */  
    public static void deleteDir(File dir){
        // Only the contents are removed and dir itself is left in place. dir must be non-null
        // because getAbsolutePath is called on it before any check.
        TLog.d(TAG, " deleteDir " + dir.getAbsolutePath());
        File[] files = dir.listFiles();

        // listFiles returns null for a plain file, a missing path or an unreadable directory, and
        // each of these ends the recursion with nothing deleted.
        if(files == null){
            return;
        }
        
        for(File file: files){
            
            // Subdirectories are emptied first because File.delete only removes a directory that
            // is already empty.
            if(file.isDirectory()){
                deleteDir(file);
                try{
                    file.delete();
                }
                catch (Exception e)
                {
                    TLog.e(TAG, "deleteDir Exception " + e);
                }
            }else{
                if(file.exists()){
                    // For a plain file this recursive call returns at once because listFiles is
                    // null, so the delete below is what removes it.
                    deleteDir(file);
                    try{
                        file.delete();
                    }
                    catch (Exception e)
                    {
                        TLog.e(TAG, "deleteDir Exception2 " + e);
                    }
                }
                
            }
        }
    }
    
    public static boolean fileIsExists(String strFile) 
    {  
        boolean bRet = false;
        try{
            // A null path makes the File constructor throw NullPointerException, and the catch
            // turns that into false.
            File f=new File(strFile);
            if(!f.exists())
            {  
                return false;  
            }
            bRet = true;
        }
        catch (Exception e)
        {
            TLog.e(TAG, "fileIsExists Exception " + e);
        }
        return bRet;  
    }
    
    /**
     * 获取目录或单个文件dataFile
     * 的大小
     * @return 文件或目录大小
     */
    public static String getFileOrFilesSize(String strDataFile) {
        // A null or empty path short-circuits to the same text that formetFileSize gives for zero.
        if (TextUtils.isEmpty(strDataFile)) {
            return "0B";
        }
        long blockSize = 0;
        File dataFile = new File(strDataFile);
        try {
            // If getFileSize throws, blockSize stays 0 and the result is "0B". getFileSizes
            // catches its own errors and can return a partial sum.
            if (dataFile.isDirectory()) {
                blockSize = getFileSizes(dataFile);
            } else {
                blockSize = getFileSize(dataFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TLog.e(TAG, "getFileOrFilesSize Exception " + e);
        }
        return formetFileSize(blockSize);
    }

    /**
     * Sizes one file by the bytes available from a fresh stream, and names ending in .tmp count as
     * 0. As a side effect, a missing file is created empty and counts as 0.
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.getName().endsWith(".tmp")) {
            return 0;
        }

        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } else {
            file.createNewFile();
            TLog.e(TAG, "getFileSize !file.exists() ");
        }
        return size;
    }

    /**
     * Sums sizes recursively, and .tmp files add 0 through getFileSize. An exception stops the
     * loop and returns the sum collected so far.
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        try
        {
            File flist[] = f.listFiles();
            if (flist == null || flist.length == 0) {
                return 0;
            }
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        catch (Exception e) {
            TLog.e(TAG, "getFileOrFilesSize Exception " + e);
        }
        
        return size;
    }

    /** 
     * 转换文件大小 
     */  
    private static String formetFileSize(long fileS) {  
        // "#.00" always prints two decimals. For example, 512 gives "512.00B", and 1536 is below
        // 1048576, so 1536/1024 = 1.5 formats as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");  
        String fileSizeString = "";  
        if (fileS == 0) {  
            fileSizeString = "0B";
        } else if (fileS < 1024) {  
            fileSizeString = df.format((double) fileS) + "B";  
        } else if (fileS < 1048576) {  
            fileSizeString = df.format((double) fileS / 1024) + "KB";  
        } else if (fileS < 1073741824) {  
            fileSizeString = df.format((double) fileS / 1048576) + "MB";  
        } else {  
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";  
        }  
        return fileSizeString;  
    }  
    
    /**
     * 创建新文件并返回该文件。
     * bFlag 为 false 时，创建前会把同名的文件删除。
     */
    public static File createNewFile(String path, boolean bFlag) 
    {
        // When bFlag is false, an existing file is deleted and recreated empty; when it is true,
        // an existing file is returned untouched. Creation failures are only logged, so the
        // returned File may not exist on disk.
        File file = new File(path);
        if (!bFlag && file.exists())
        {
            file.delete();
        }
        if(!file.exists()) 
        {
            try 
            {
                File dirFile = file.getParentFile();
                // getParentFile is null for a bare file name, so mkdirs is skipped and the file is
                // created relative to the working directory.
                if(dirFile != null && !dirFile.exists()) 
                {
                    dirFile.mkdirs();
                }
                file.createNewFile();
            }
            catch (Exception e)
            {
                TLog.e(TAG, "createNewFile Exception " + e);
            }
        }
        return file;
    }

    public static byte[] getByteFromFile(String filePath)
    {
        // Stays null if the file cannot be opened. Once the array has been allocated, a later read
        // failure returns that array as it stands.
        byte[] data = null;
        try 
        {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dis = new DataInputStream(fileInputStream);
            // The array is sized from file.length() and filled by a single read call on the
            // buffered stream.
            BufferedInputStream bis = new BufferedInputStream(dis);

            // 得到文件长度
            data = new byte[(int) file.length()];
            // 读入文件内容到字节数组
            bis.read(data);
            // 关闭流
            fileInputStream.close();
            bis.close();
        } 
        catch (FileNotFoundException e) 
        {
            TLog.e(TAG, "getByteFromFile FileNotFoundException " + e);
        } 
        catch (SecurityException e)
        {
            TLog.e(TAG, "getByteFromFile SecurityException " + e);
        } 
        catch (IOException e) 
        {
            TLog.e(TAG, "getByteFromFile IOException " + e);
        }
        catch (Exception e)
        {
            TLog.e(TAG, "getByteFromFile Exception " + e);
        }
        return data;
    }
    
    public static boolean saveByteToFile(byte[] content, String path)
    {
        boolean bRet = false;
        try 
        {
            // Passing false makes createNewFile delete any existing file first, so the content
            // replaces the old file instead of adding to it.
            File file = FileUtil.createNewFile(path, false);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content);
            fileOutputStream.flush();
            fileOutputStream.close();
            // bRet becomes true only after the write, flush and close have all completed.
            bRet = true;
        } 
        catch (FileNotFoundException e) 
        {
            TLog.e(TAG, "saveByteToFile FileNotFoundException " + e);
        } 
        catch (SecurityException e) 
        {
            TLog.e(TAG, "saveByteToFile SecurityException " + e);
        } 
        catch (IOException e) 
        {
            TLog.e(TAG, "saveByteToFile IOException " + e);
        }
        catch (Exception e)
        {
            TLog.e(TAG, "saveByteToFile Exception " + e);
        }
        return bRet;
    }
    
    public static boolean deleteFile(String path) 
    {
        if (TextUtils.isEmpty(path))
        {
            return false;
        }
        else
        {
            File file = new File(path);
            if (file.exists()) 
            {
                // The return value true only means the file existed when it was checked; the
                // result of delete() is not consulted.
                file.delete();
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * 文件拷贝
     * 把srcFile文件拷贝到desFile文件中去
     */
    public static boolean fileCopy(String srcFile, String desFile) throws IOException 
    {
        return fileCopy(new File(srcFile), new File(desFile));
    }
    
    /**
     * Returns false without touching desFile when srcFile is missing. Otherwise desFile is created
     * or truncated and filled in 1 KB chunks, and open or I/O errors reach the caller as
     * IOException.
     */
    public static boolean fileCopy(File srcFile, File desFile) throws IOException 
    {
        boolean bRet = false;
        if (srcFile.exists() == true) 
        {
            FileInputStream input = new FileInputStream(srcFile);
            byte[] temp = new byte[1024];
            FileOutputStream output = new FileOutputStream(desFile);
            // The loop ends when read returns -1 at the end of the stream. len limits each write
            // to the bytes actually read.
            for (int len = 0; (len = input.read(temp)) != -1;) 
            {
                output.write(temp, 0, len);
            }
            input.close();
            output.close();
            bRet = true;
        }
        return bRet;
    }
    
    public static boolean fileExists(String fileName)
    {
        File file = new File(fileName);
        // Unlike isFileExist, a null name makes the File constructor throw here.
        return file.exists();
    }

    /**
     * Copies the named entry from the app's asset store to desfile and returns that File, or
     * returns null on IOException.
     */
    public static File copyAssetesFiles2SD(Context context, String name, String desfile) {
        InputStream istr = null;
            try {
                // The asset is opened first, so a missing asset fails with IOException and returns
                // null even when desfile already exists.
                istr = context.getAssets().open(name);
                File file = new File(desfile);
                // A non-empty destination is treated as already copied and returned without
                // comparing content; the finally block still closes the asset stream.
                if (file.exists() && file.length() != 0) {
                    return file;
                }
                // An existing empty file skips creation and is overwritten by the stream below.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();   // 如果不存在，则创建文件
                }
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024 * 4];
                int ret = -1;
                while ((ret = istr.read(buf)) != -1) {
                    fos.write(buf, 0, ret);
                }
                fos.flush();
                istr.close();
                fos.close();
                return file;
            } catch (IOException e) {
                TLog.e("copyAssetesFiles2SD", "" + e);
            } finally {
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        return null;
    }

    /**
     * Follows the same flow as copyAssetesFiles2SD, but name is a file-system path opened with
     * FileInputStream.
     */
    public static File copyFiles2SD(Context context, String name, String desfile) {
        InputStream istr = null;
        try {
            istr = new FileInputStream(name);
            File file = new File(desfile);
            if (file.exists() && file.length() != 0) {
                return file;
            }
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();   // 如果不存在，则创建文件
            }
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 4];
            int ret = -1;
            while ((ret = istr.read(buf)) != -1) {
                fos.write(buf, 0, ret);
            }
            fos.flush();
            istr.close();
            fos.close();
            return file;
        } catch (IOException e) {
            TLog.e("copyFiles2SD", "copy failed" + e);
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    TLog.e("copyFiles2SD", "close is failed," + e);
                }
            }
        }
        return null;
    }

    public static boolean isFileExist(String filePath) {
        // Null or empty paths give false before any File is built.
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

}
