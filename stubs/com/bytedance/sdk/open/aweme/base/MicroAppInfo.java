// Stand-in for the video app's open SDK (a share and sign-in service of another app, not rebuilt): the mini program a share links to.
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {
    public String appId, appUrl, appTitle, description;

    public void setAppId(String appId) { this.appId = appId; }
    public void setAppUrl(String appUrl) { this.appUrl = appUrl; }
    public void setAppTitle(String appTitle) { this.appTitle = appTitle; }
    public void setDescription(String description) { this.description = description; }
}
