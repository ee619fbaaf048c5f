// Stand-in for the logging library's file appender (outside code): once opened, lines at or
// above the level go as plain text to <dir>/<prefix>_<yyyyMMdd>.xlog (the folder of the last
// open), a file a day, each line in the file as soon as it is written.
package com.tencent.mars.ilink.xlog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static int level = Integer.MAX_VALUE;
    private static String logDir;
    private static String prefix;
    private static Writer writer;
    private static String writerDay;

    /** level: 0 verbose .. 5 fatal, as the callers pass it (1 debug, 2 release). */
    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String namePrefix, String pubKey) {
        // isLoadLib, mode, cacheDir and pubKey are ignored and lines are plain text, unlike the
        // xlog library, which compresses its logs and encrypts them when given a public key.
        Xlog.level = level + android.util.Log.VERBOSE;
        Xlog.logDir = logDir;
        Xlog.prefix = namePrefix;
        new java.io.File(logDir).mkdirs();
        closeWriter();
    }

    @Override
    public synchronized void log(int lineLevel, String tag, String msg) {
        if (logDir == null || lineLevel < level) return;
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            if (writer == null || !day.equals(writerDay)) {
                if (writer != null) writer.close();
                writer = new FileWriter(logDir + "/" + prefix + "_" + day + ".xlog", true);
                writerDay = day;
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + " " + msg + "\n");
            writer.flush();
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (writer != null) writer.flush();
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void close() {
        closeWriter();
        logDir = null;
    }

    private static void closeWriter() {
        try {
            if (writer != null) writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
