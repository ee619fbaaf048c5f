// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): its settings.
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    public boolean enableLog, clearCacheWhenShareComplete;
    public String cacheDirPath, fileProviderAuthority;

    public XhsShareGlobalConfig setEnableLog(boolean enable) { enableLog = enable; return this; }
    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clear) { clearCacheWhenShareComplete = clear; return this; }
    public XhsShareGlobalConfig setCacheDirPath(String path) { cacheDirPath = path; return this; }
    public XhsShareGlobalConfig setFileProviderAuthority(String authority) { fileProviderAuthority = authority; return this; }
}
