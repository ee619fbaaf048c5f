/*
 * Buffers tagged, timestamped log lines and hands them back as a zipped byte array for crash
 * reporting. init must run first, because it creates the single-thread executor, the buffers and
 * the per-process cache file path; until then append drops everything. Each append queues a task
 * that sends the entry to a native log interface or formats it with prebuildLog, then either keeps
 * it in a size-capped in-memory buffer or overflows that buffer into a file. Reads take the native
 * log, or the file contents followed by the unflushed buffer, under LOG_LOCK.
 */
package com.dravovik.crashsight.crashreport.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志模块 */
@SuppressLint("SimpleDateFormat")
public class LogUtil {
    private static Context context;
    private static String cacheFilePath;
    private static boolean isInited = false;
    private static ExecutorService logQueue;
    private static StringBuilder logCache;
    private static boolean logCacheIsFull;
    private static final Object LOG_LOCK = new Object();
    /**
     * Character limit for logCache and for one formatted entry; setCache clamps it to 0..30720.
     */
    private static int cacheMaxSize = 30720; // 单位Byte
    private static LogCacheFile cacheFile;
    /**
     * Chooses both the write path in appendLog and the read path in getLogCompressBytes, so
     * changing it between writes and reads mixes the two stores.
     */
    public static boolean AllLogInCache = true;
    /**
     * Marks the end of each entry so trimming can cut whole entries from the front of the buffer;
     * it is three characters long.
     */
    private static final String LOG_SPLITTER = "\001\r\n"; // log分割符
    private static final String SEG_SPLITTER = " ";
    private static SimpleDateFormat formatter;
    public static boolean isEnable = true;
    static {
        try {
            // If the formatter cannot be built, prebuildLog falls back to Date.toString() for the
            // timestamp.
            formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        } catch (Throwable e) {
            ELog.error(e.getCause());
        }
    }

    /**
     * Returns false when there is no ComInfoManager or native interface, or when the call throws.
     */
    private static boolean appendLogToNative(String level, String tag, String log) {
        try {
            ComInfoManager comInfo = ComInfoManager.getInstance();
            if (comInfo != null && comInfo.nativeInterface != null) {
                return comInfo.nativeInterface.appendLogToNative(level, tag, log);
            }
        } catch (Throwable tr) {
            ELog.error(tr);
        }
        return false;
    }

    /**
     * Null here makes getLogInFileCompressBytes fall back to the file and buffer contents.
     */
    private static String getLogFromNative() {
        try {
            ComInfoManager comInfo = ComInfoManager.getInstance();
            if (comInfo != null && comInfo.nativeInterface != null) {
                return comInfo.nativeInterface.getLogFromNative();
            }
        } catch (Throwable tr) {
            ELog.error(tr);
        }
        return null;
    }

    /**
     * 初始化LogUtil</br> 重复调用时只有第一次生效
     *
     * @param ctx
     *            上下文,建议使用application context
     */
    public synchronized static void init(Context ctx) {
        // Only the first call with a non-null context takes effect.
        if (isInited || ctx == null) {
            return;
        }
        // A disabled logger returns without setting isInited, so a later call made after enabling
        // can still initialise.
        if (!isEnable) {
            return;
        }
        try {
            logQueue = Executors.newSingleThreadExecutor();
            logCache = new StringBuilder(CACHE_MIN_SIZE); // 默认分配0字节
            wholeLogBuff = new StringBuilder(CACHE_MIN_SIZE); // 默认分配0字节
            context = ctx;
            processName = ComInfoManager.getCommonInfo(context).processName;
            // The file name includes the process name, so each process of the app keeps its own
            // log file.
            cacheFilePath = context.getFilesDir().getPath() + "/CrashSightlog_" + processName + ".txt";
            currentPid = Process.myPid();
        } catch (Throwable tr) {
        }
        isInited = true;
    }

    /**
     * 设置缓存大小,以字节为单位。
     *
     * @param maxBytes
     *            最小{@value #CACHE_MIN_SIZE}，最大{@value #CACHE_MAX_SIZE}
     *
     */
    public static void setCache(int maxBytes) {
        // Holds LOG_LOCK so the limit does not change while a writer trims logCache against it.
        synchronized (LOG_LOCK) {
            cacheMaxSize = maxBytes;
            if (cacheMaxSize < CACHE_MIN_SIZE) {
                cacheMaxSize = CACHE_MIN_SIZE;
            } else if (cacheMaxSize > CACHE_MAX_SIZE) {
                cacheMaxSize = CACHE_MAX_SIZE;
            }
        }
    }

    /**
     * Read when append queues a task and when logs are fetched, not when a queued task runs.
     */
    private static boolean recordNative = false;

    /**
     * Set user log record into native (such as .so).
     *
     * @param flag True to record; false do nothing. Default value is false.
     *
     */
    public static void setRecordNative(boolean flag) {
        ELog.info("[LogUtil] Whether can record user log into native: " + flag);
        recordNative = flag;
    }

    /**
     * 打印异常
     *
     */
    public static void append(String level, String tag, Throwable tr) {
        if (tr == null)
            return;
        String content = tr.getMessage();
        if (content == null)
            content = "";
        // The message, or an empty string, comes first, then a newline, then the stack trace.
        content += "\n";
        append(level, tag, content + Utils.getStackTraceString(tr));
    }

    /**
     * 追加日志消息
     *
     * @param level
     * @param tag
     * @param log
     */
    public synchronized static void append(final String level, final String tag,
                                           final String log) {
        // Before init, logQueue is null, so this guard also keeps execute from being called on
        // null.
        if (!isInited || !isEnable)
            return;
        try {
            if (!recordNative){
                // Only the enqueue happens on the caller's thread. Formatting and storage run in
                // order on the single executor thread.
                logQueue.execute(new Runnable() {

                    @Override
                    public void run() {
                        appendLog(level, tag, log);
                    }
                });
                return;
            }

            logQueue.execute(new Runnable() {

                @Override
                public void run() {
                    appendLogToNative(level, tag, log);
                }
            });

        } catch (Exception e) {
             ELog.error(e);
        }
    }

    private synchronized static void appendLog(String level, String tag, String log) {
        if (AllLogInCache) {
            appendLogInCache(level, tag, log);
        } else {
            appendLogWithFile(level, tag, log);
        }
    }

    private synchronized static void appendLogInCache(String level, String tag, String log) {
        // Formatting happens before LOG_LOCK is taken; the class monitor held here also covers the
        // shared wholeLogBuff.
        String logInfo = prebuildLog(level, tag, log, Process.myTid());
        synchronized (LOG_LOCK) {
            try {
                logCache.append(logInfo);
                // Example: with the default limit of 30720, a 30700-character buffer plus a
                // 100-character entry becomes 30800 long, so oldest entries are cut until it is at
                // most 30720.
                if (logCache.length() > cacheMaxSize) {
                    int numb = 0;
                    while (logCache.length() > cacheMaxSize) {
                        // Each delete drops the oldest entry together with its separator. If no
                        // separator is found, indexOf gives -1 and only the first two characters
                        // go. Either way each pass shrinks the buffer.
                        logCache.delete(0, logCache.indexOf(LOG_SPLITTER) + LOG_SPLITTER.length());
                        numb += 1;
                        // Caps the passes at half the limit, 15360 for 30720, and then discards
                        // the whole buffer instead of trimming further.
                        if ((numb << 1) > cacheMaxSize) {
                            logCache = new StringBuilder();
                            ELog.error("[appendLogInCache] an error occurred when deleting old log");
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                ELog.error(e);
            }
        }
    }

    private synchronized static void appendLogWithFile(String level, String tag, String log) {

        String logInfo = prebuildLog(level, tag, log, Process.myTid());

        synchronized (LOG_LOCK) {
            try {
                logCache.append(logInfo);
                // Once the cache exceeds cacheMaxSize, it is written to the file. It is cleared
                // if that write succeeds; otherwise the oldest entries are dropped to fit cacheMaxSize.
                if (logCache.length() > cacheMaxSize) {
                    // Returns without flushing while another flush is marked in progress.
                    if (logCacheIsFull)
                        return;
                    logCacheIsFull = true;
                    // The file is created lazily on the first overflow. The constructor deletes
                    // any existing file, so older logs from earlier runs are dropped.
                    if (null == cacheFile) {
                        cacheFile = new LogCacheFile(cacheFilePath);
                    } else {
                        // Recreating deletes and recreates the file, so once the file plus the
                        // buffer would pass 30720 bytes, earlier file content is lost rather than
                        // rotated.
                        if ((null == cacheFile.file) || !cacheFile.isFileReady
                                || (cacheFile.file.length() + logCache.length() > cacheFile.fileMaxSize)) {
                            cacheFile.isFileReady = cacheFile.reCreateFile();
                        }
                    }
                    // On success the buffer is emptied, so later reads return file content
                    // followed by only the newer entries.
                    if (cacheFile.append(logCache.toString())) {
                        logCache.setLength(0);
                    } else {
                        // If the write fails, the entries stay in memory and are trimmed from the
                        // oldest end, as in appendLogInCache.
                        while (logCache.length() > cacheMaxSize) {
                            logCache.delete(0, logCache.indexOf(LOG_SPLITTER) + LOG_SPLITTER.length());
                        }
                    }
                    logCacheIsFull = false;
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * 日志缓存文件，用于记录日志到文件
     *
     */
    public static class LogCacheFile {

        /**
         * Limit checked against the file length plus the buffer before each flush.
         */
        private long fileMaxSize = FILE_CACHE_SIZE;// Byte

        private File file;

        private String filePath;

        private boolean isFileReady;

        private long fileSize;

        public LogCacheFile(String filePath) {
            // A null or empty path leaves file null and isFileReady false, so append returns
            // false.
            if ((null == filePath) || (filePath.equals("")))
                return;
            this.filePath = filePath;
            isFileReady = reCreateFile();
        }

        /**
         * Deletes any existing file first, so every call starts an empty file. It returns false if
         * the delete or create fails or throws.
         */
        private boolean reCreateFile() {
            try {
                file = new File(filePath);
                if (file.exists()) {
                    if (!file.delete()) {
                        // 删除缓存文件失败
                        isFileReady = false;
                        return isFileReady;
                    }
                }
                if (!file.createNewFile()) {
                    // 创建缓存文件失败
                    isFileReady = false;
                    return isFileReady;
                }
                return true;
            } catch (Throwable e) {
                ELog.warn(e);
                isFileReady = false;
                return isFileReady;
            }
        }

        public boolean append(String log) {
            if (!isFileReady)
                return false;
            FileOutputStream outputStream = null;
            try {
                // Opened in append mode, so each flush adds to the end. Text is written as UTF-8
                // bytes.
                outputStream = new FileOutputStream(file, true);
                byte[] logBytes = log.getBytes("UTF-8");
                outputStream.write(logBytes);
                outputStream.flush();
                outputStream.close();
                fileSize += logBytes.length;
                isFileReady = true;
            } catch (Throwable e) {
                ELog.warn(e);
                // A failed write marks the file not ready; appendLogWithFile then recreates it
                // before the next flush.
                isFileReady = false;
            } finally {
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
            return isFileReady;
        }
    }

    private static int currentPid;
    private static StringBuilder wholeLogBuff;
    private static String processName;
    /**
     * Builds "date pid tid level tag: log", then caps it to cacheMaxSize including the separator.
     * Example: a 40000-character entry with limit 30720 is cut to 30717 characters, and the
     * separator brings it to 30720.
     */
    private static String prebuildLog(String level, String tag, String log,
                                      long tid) {
        // Reuses one shared builder; both callers are class-synchronized, so calls do not
        // interleave.
        wholeLogBuff.setLength(0);
        Date curDate = new Date();
        String dateString = formatter != null ? formatter.format(curDate) : curDate.toString();
        wholeLogBuff.append(dateString + SEG_SPLITTER + currentPid + SEG_SPLITTER
                + tid + SEG_SPLITTER + level).append(SEG_SPLITTER + tag)
                .append(": " + log);
        if (cacheMaxSize > LOG_SPLITTER.length()) {
            if (wholeLogBuff.length() > (cacheMaxSize - LOG_SPLITTER.length())) {
                wholeLogBuff.delete(cacheMaxSize - LOG_SPLITTER.length(),
                        wholeLogBuff.length());
            }
            wholeLogBuff.append(LOG_SPLITTER);
        } else {
            // With a limit of 0 to 3 the entry is cut to exactly that many characters and gets no
            // separator. A limit of 0 yields an empty entry.
            wholeLogBuff.delete(cacheMaxSize, wholeLogBuff.length());
        }

        return wholeLogBuff.toString();
    }

    public static byte[] getAllCacheLogCompressBytes() {
        if (!isEnable) {
            return null;
        }
        // Reads only the in-memory buffer, and does so without taking LOG_LOCK.
        return Utils.zipFileAndCacheToBytes(null, logCache.toString(), "crashsightlog.txt");
    }


    /**
     * 获取byte日志
     *
     * @return
     */
    public static byte[] getLogCompressBytes() {
        if (AllLogInCache) {
            return getAllCacheLogCompressBytes();
        } else {
            return getLogInFileCompressBytes();
        }
    }

    /**
     * 获取byte日志
     *
     * @return
     */
    public static byte[] getLogInFileCompressBytes() {
        if (!isEnable) {
            return null;
        }
        // When native recording is on and the native side returns a log, it is returned on its own
        // and the Java file and buffer are skipped.
        if (recordNative){
            ELog.info("[LogUtil] Get user log from native.");
            String nativeLog = getLogFromNative();
            if (nativeLog != null){
                ELog.info("[LogUtil] Got user log from native: %d bytes", nativeLog.length());
                return Utils.zipFileAndCacheToBytes(null, nativeLog, "CrashSightNativeLog.txt");
            }
        }

        StringBuilder sb = new StringBuilder();
        // Holding LOG_LOCK keeps a flush from clearing or recreating the file between reading the
        // file and reading the buffer.
        synchronized (LOG_LOCK) {
            if ((null != cacheFile) && (cacheFile.isFileReady)
                    && (null != cacheFile.file) && (cacheFile.file.length() > 0))
                sb.append(Utils.getFileContent(cacheFile.file, FILE_CACHE_SIZE, true));
            // Buffered entries are newer than the file content, so they are appended after it to
            // keep order.
            if ((null != logCache) && (logCache.length() > 0)) {
                sb.append(logCache.toString());
            }
        }
        return Utils.zipFileAndCacheToBytes(null, sb.toString(), "crashsightlog.txt");
    }

    private static final int CACHE_DEFAULT_SIZE = 30 * 1024;// 30K

    private static final int CACHE_MAX_SIZE = 30 * 1024;// 30K

    private static final int CACHE_MIN_SIZE = 1 * 0;// 0

    private static final int FILE_CACHE_SIZE = 30 * 1024;// 30K
}
