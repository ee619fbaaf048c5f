/*
 * Builds ANR reports from the main thread's current stack and sends them. Reporting needs two
 * switches on: userOpened, set by the game, and strategyOpened, taken from the strategy at
 * construction and on each change. processing is true only while a report is being built and sent,
 * so other code can ask whether one is in progress.
 */
package com.dravovik.crashsight.crashreport.crash.anr;

import android.content.Context;
import android.os.Looper;

import com.dravovik.crashsight.CrashSightStrategy;
import com.dravovik.crashsight.crashreport.common.db.DbManager;
import com.dravovik.crashsight.crashreport.common.info.ComInfoManager;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyBean;
import com.dravovik.crashsight.crashreport.common.strategy.StrategyManager;
import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.CrashDetailBean;
import com.dravovik.crashsight.crashreport.crash.CrashHandlerHelper;

import java.util.Collections;

/** Reports ANRs (the main thread stuck) with the main thread's stack, while the game and the server allow it. */
public class AnrHandler {
    private static AnrHandler instance;
    private final AsyncTaskHandler asyncTaskHandler;
    private final CrashHandlerHelper helper;
    /**
     * Off until setUserOpend(true), so no ANR is reported before the game opts in.
     */
    private volatile boolean userOpened;
    private volatile boolean strategyOpened;
    private volatile boolean processing;

    private AnrHandler(StrategyManager strategyManager, AsyncTaskHandler asyncTaskHandler, CrashHandlerHelper helper) {
        this.asyncTaskHandler = asyncTaskHandler;
        this.helper = helper;
        this.strategyOpened = strategyManager.getStrategy().anrEnabled;
    }

    /**
     * The first call's arguments build the one instance; later calls return it and ignore their
     * arguments.
     */
    public static synchronized AnrHandler getInstance(Context context, StrategyManager strategyManager, ComInfoManager comInfo,
                                                      AsyncTaskHandler asyncTaskHandler, DbManager dbManager,
                                                      CrashHandlerHelper helper, CrashSightStrategy.a callback) {
        if (instance == null) {
            instance = new AnrHandler(strategyManager, asyncTaskHandler, helper);
        }
        return instance;
    }

    public void onStrategyChanged(StrategyBean strategy) {
        strategyOpened = strategy.anrEnabled;
    }

    public void setUserOpend(boolean opened) {
        userOpened = opened;
    }

    /** Reports a made-up ANR of the main thread, as if the system had declared one. */
    public void testAnrCrash() {
        // Posting to the task thread keeps the main thread free, so its stack shows what it is
        // doing when it is read, not this call.
        asyncTaskHandler.postANormalTask(new Runnable() {
            @Override
            public void run() {
                handleAnr("ANR test");
            }
        });
    }

    public boolean isProcessingAnr() {
        return processing;
    }

    private void handleAnr(String message) {
        if (!userOpened || !strategyOpened) {
            ELog.warn("ANR monitoring is off");
            return;
        }
        processing = true;
        try {
            // getStackTrace reads the main thread from this one, so the stack is a snapshot taken
            // while main keeps running.
            Thread main = Looper.getMainLooper().getThread();
            StringBuilder stack = new StringBuilder();
            for (StackTraceElement element : main.getStackTrace()) {
                // Each frame becomes a line such as "\tat com.example.Game.update(Game.java:42)",
                // the same layout printStackTrace uses.
                stack.append("\tat ").append(element).append('\n');
            }
            CrashDetailBean crash = helper.createCrash(CrashDetailBean.TYPE_ANR, main.getName(), "ANR", message, stack.toString());
            helper.saveCrash(crash);
            helper.doUploadCrash(Collections.singletonList(crash), 0, false, true, true);
        } finally {
            // finally clears the flag even when creating, saving or sending throws.
            processing = false;
        }
    }
}
