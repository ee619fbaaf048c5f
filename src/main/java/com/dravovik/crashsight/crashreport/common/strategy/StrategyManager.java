/*
 * Keeps one process-wide strategy and replaces it whole whenever the server sends a new one.
 * requestStrategy posts a task that sends a "strategy" command, flattens the reply's strategy
 * object into string pairs and passes them to onStrategyReceived. That method lets CcStrategy
 * parse the pairs, builds a fresh StrategyBean from CcStrategy's values, swaps it in and tells
 * CrashManager. Readers therefore see either the old bean or a fully built new one.
 */
package com.dravovik.crashsight.crashreport.common.strategy;

import com.dravovik.crashsight.crashreport.common.upload.UploadManager;
import com.dravovik.crashsight.crashreport.common.utils.AsyncTaskHandler;
import com.dravovik.crashsight.crashreport.common.utils.ELog;
import com.dravovik.crashsight.crashreport.crash.CrashManager;
import com.dravovik.crashsight.crashreport.crash.cc.CcStrategy;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Holds the server's strategy for the app and hands each new one to the module. */
public class StrategyManager {
    private static StrategyManager instance;
    /**
     * The field is volatile and is replaced, never mutated, so a reader on another thread always
     * gets a complete bean. Before any reply arrives it holds the all-on default.
     */
    private volatile StrategyBean strategy = new StrategyBean();

    public static synchronized StrategyManager getInstance() {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    public StrategyBean getStrategy() {
        return strategy;
    }

    /** Asks the server for the app's strategy, on the task thread. */
    public void requestStrategy() {
        AsyncTaskHandler.getInstance().postANormalTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = UploadManager.getInstance().upload("strategy", new JSONObject(), 0);
                    JSONObject received = reply == null ? null : reply.optJSONObject("strategy");
                    // A failed upload returns null, and a reply without a strategy object also
                    // ends here; in both cases the current strategy stays.
                    if (received == null) {
                        ELog.warn("no strategy received");
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = received.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        map.put(key, received.getString(key));
                    }
                    onStrategyReceived(map);
                } catch (Exception e) {
                    // Any failure while reading the pairs drops the whole reply and keeps the
                    // current strategy.
                    ELog.error(e);
                }
            }
        });
    }

    public void onStrategyReceived(Map<String, String> map) {
        // CcStrategy has to take the map first, because the bean below is read from CcStrategy's
        // values, not from the map.
        CcStrategy.getInstance().onHandleStrategyReceived(map);
        StrategyBean bean = new StrategyBean();
        bean.crashEnabled = !CcStrategy.IS_CRASHSIGHT_DISABLE.getValue();
        bean.anrEnabled = CcStrategy.IS_OPEN_ANR.getValue();
        strategy = bean;
        CrashManager manager = CrashManager.getInstance();
        // When there is no CrashManager yet, the bean is still stored, and handlers built later
        // read it through getStrategy in their constructors.
        if (manager != null) {
            manager.onStrategyChanged(bean);
        }
    }
}
