// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): a note's video.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResource video;

    public XhsVideoInfo(XhsVideoResource video) { this.video = video; }
}
