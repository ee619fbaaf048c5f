// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): a shared web page.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
