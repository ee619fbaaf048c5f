// Stand-in for the plugin framework (a plugin loader that can't be had here): where its loggers come from.
package com.tencent.estv.shadow.core.common;

public interface ILoggerFactory {
    Logger getLogger(String name);
}
