// Stand-in for the note app's share SDK (a share service of another app, not rebuilt): a note to share.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsNote {
    public String content;
    public XhsVideoInfo videoInfo;

    public XhsNote setContent(String content) { this.content = content; return this; }
    public XhsNote setVideoInfo(XhsVideoInfo videoInfo) { this.videoInfo = videoInfo; return this; }
}
