/*
 * Sits in front of the previous default uncaught-exception handler. Each uncaught throwable is
 * turned into a crash, saved and sent while the dying thread waits, and only then passed on, so
 * the previous handler still ends the process. The five-argument method also takes caught
 * exceptions, which are sent without a timeout. The enabled flag follows the server's crash
 * switch, read at construction and after each strategy change.
 */
package com.dravovik.crashsight.crashreport.crash;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyBean;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.common.utils.Utils;

import java.util.Collections;

/** Catches Java crashes as the default uncaught handler, then hands them on to the one before it. */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private final CrashHandlerHelper helper;
    private volatile boolean enabled;
    private Thread.UncaughtExceptionHandler previous;

    public JavaCrashHandler(Context context, CrashHandlerHelper helper, StrategyManager strategyManager,
                            ComInfoManager comInfo) {
        this.helper = helper;
        this.enabled = strategyManager.getStrategy().crashEnabled;
    }

    public void onStrategyChanged(StrategyBean strategy) {
        enabled = strategy.crashEnabled;
    }

    public synchronized void registJavaCrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second call would make previous point to this handler itself.
        // previous keeps the handler found at the first registration.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public synchronized void unregistJavaCrashHandler() {
        // previous is restored only when no other code has replaced this handler since, so a later
        // handler is never removed.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            uncaughtException(thread, throwable, true, null, null);
        } catch (Throwable e) {
            ELog.error(e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * Keeps and sends the crash: an uncaught one is sent before the process goes on to die, within
     * CrashManager.MAX_CRASH_PROCESS_TIME.
     */
    public void uncaughtException(Thread thread, Throwable throwable, boolean isUncaught, String message,
                                  byte[] addition) {
        // With the switch off nothing is kept or sent, but the one-argument method still passes
        // the throwable on.
        if (!enabled) {
            ELog.warn("crash reports are off by the server's strategy");
            return;
        }
        // An explicit message wins over the throwable's own. The exception type is the throwable's
        // class name, such as java.lang.IllegalStateException.
        CrashDetailBean crash = helper.createCrash(isUncaught ? CrashDetailBean.TYPE_JAVA_CRASH : CrashDetailBean.TYPE_JAVA_CATCH,
                thread.getName(), throwable.getClass().getName(), message != null ? message : throwable.getMessage(),
                Utils.getStackTraceString(throwable));
        crash.addition = addition;
        helper.saveCrash(crash);
        // A caught exception's upload gets timeout 0, which leaves the connection's defaults, and
        // it still blocks the calling thread.
        helper.doUploadCrash(Collections.singletonList(crash), isUncaught ? CrashManager.MAX_CRASH_PROCESS_TIME : 0,
                false, false, true);
    }
}
