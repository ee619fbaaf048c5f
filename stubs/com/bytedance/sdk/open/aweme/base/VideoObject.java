// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): what a share carries.
package com.bytedance.sdk.open.aweme.base;

public class VideoObject {
    public java.util.ArrayList<String> mVideoPaths;
}
