/*
 * An immutable pair of share links; when built by SlugWebAdapter from manifest meta-data, either
 * may be null if the manifest omits it.
 */
package com.tencent.slugsdk.gameAdapter;

/** What the SDK asks of the game: the page a shared video links to and the icon shown with it. */
public class GameAdapter {
    private final String shareUrl;
    private final String shareIconUrl;

    public GameAdapter(String shareUrl, String shareIconUrl) {
        this.shareUrl = shareUrl;
        this.shareIconUrl = shareIconUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareIconUrl() {
        return shareIconUrl;
    }
}
