// Stand-in for the logging library under com.tencent.mars.ilink (outside code): lines go to the
// current implementation (an Xlog), else to android.util.Log.
package com.tencent.mars.ilink.xlog;

public class Log {
    /** What an implementation does with a line of the given android.util.Log level. */
    public interface LogImp {
        void log(int level, String tag, String msg);

        void flush();

        void close();
    }

    private static volatile LogImp impl;
    private static volatile boolean consoleLogOpen;

    public static LogImp getImpl() {
        return impl;
    }

    public static void setLogImp(LogImp imp) {
        impl = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void appenderFlush() {
        LogImp imp = impl;
        if (imp != null) imp.flush();
    }

    public static void appenderClose() {
        LogImp imp = impl;
        if (imp != null) imp.close();
    }

    private static void print(int level, String tag, String fmt, Object... args) {
        String msg = fmt == null ? "" : (args == null || args.length == 0 ? fmt : String.format(fmt, args));
        LogImp imp = impl;
        if (imp != null) {
            imp.log(level, tag, msg);
            if (!consoleLogOpen) return;
        }
        android.util.Log.println(level, tag, msg);
    }

    public static void v(String tag, String msg) { print(android.util.Log.VERBOSE, tag, msg); }
    public static void d(String tag, String msg) { print(android.util.Log.DEBUG, tag, msg); }
    public static void i(String tag, String msg) { print(android.util.Log.INFO, tag, msg); }
    public static void w(String tag, String msg) { print(android.util.Log.WARN, tag, msg); }
    public static void e(String tag, String msg) { print(android.util.Log.ERROR, tag, msg); }
    public static void v(String tag, String fmt, Object... args) { print(android.util.Log.VERBOSE, tag, fmt, args); }
    public static void d(String tag, String fmt, Object... args) { print(android.util.Log.DEBUG, tag, fmt, args); }
    public static void i(String tag, String fmt, Object... args) { print(android.util.Log.INFO, tag, fmt, args); }
    public static void w(String tag, String fmt, Object... args) { print(android.util.Log.WARN, tag, fmt, args); }
    public static void e(String tag, String fmt, Object... args) { print(android.util.Log.ERROR, tag, fmt, args); }
}
