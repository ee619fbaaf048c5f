// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): a video file.
package com.xingin.xhssharesdk.model.sharedata;

import java.io.File;

public class XhsVideoResource {
    public final File file;

    private XhsVideoResource(File file) { this.file = file; }

    public static XhsVideoResource fromFile(File file) { return new XhsVideoResource(file); }
}
