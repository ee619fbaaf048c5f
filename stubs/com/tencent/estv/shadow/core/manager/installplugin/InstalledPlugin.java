// Stand-in for the plugin framework (a plugin loader that can't be had here): a plugin installed
// from its zip.
package com.tencent.estv.shadow.core.manager.installplugin;

import java.io.File;

public class InstalledPlugin {
    public final File zip;
    public final File unpackDir;
    public final long version;
    public final String hash;

    public InstalledPlugin(File zip, File unpackDir, long version, String hash) {
        this.zip = zip;
        this.unpackDir = unpackDir;
        this.version = version;
        this.hash = hash;
    }
}
