// Stand-in for the chat app's open SDK (a sign-in and share service, not rebuilt): a shared object.
package com.tencent.mm.opensdk.modelmsg;

public interface IMediaObject {
}
