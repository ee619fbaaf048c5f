// Stand-in for the plugin framework (a plugin loader that can't be had here): the factory the host
// sets for the framework's logs.
package com.tencent.estv.shadow.core.common;

public class LoggerFactory {
    private static volatile ILoggerFactory factory;

    public static void setILoggerFactory(ILoggerFactory loggerFactory) {
        factory = loggerFactory;
    }

    /** The host's logger of that name; null until the host has set its factory. */
    public static Logger getLogger(String name) {
        return factory == null ? null : factory.getLogger(name);
    }
}
