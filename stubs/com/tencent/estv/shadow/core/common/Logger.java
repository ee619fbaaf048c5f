// Stand-in for the plugin framework (a plugin loader that can't be had here): a logger.
package com.tencent.estv.shadow.core.common;

public interface Logger {
    void info(String msg);

    void error(String msg, Throwable t);
}
