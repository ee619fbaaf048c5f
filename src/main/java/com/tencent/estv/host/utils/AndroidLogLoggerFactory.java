/*
 * Adapts the plugin framework's logger interface to android.util.Log; each logger uses its
 * requested name as the tag.
 */
package com.tencent.estv.host.utils;

import android.util.Log;

import com.tencent.estv.shadow.core.common.ILoggerFactory;
import com.tencent.estv.shadow.core.common.Logger;

/** The plugin framework's loggers, writing to android.util.Log under their names. */
public class AndroidLogLoggerFactory implements ILoggerFactory {
    @Override
    public Logger getLogger(final String name) {
        // Creates a new logger object on each call: info maps to Log.i, and error maps to Log.e
        // with the throwable.
        return new Logger() {
            @Override
            public void info(String msg) {
                Log.i(name, msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                Log.e(name, msg, t);
            }
        };
    }
}
