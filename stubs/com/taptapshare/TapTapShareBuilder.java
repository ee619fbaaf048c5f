// Stand-in for the game community app's share SDK (a share service of another app, not rebuilt):
// builds the share intent and hands it to the app (com.taptap), which answers 0 once started; -1
// when the app is not installed.
package com.taptapshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TapTapShareBuilder {
    private final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage("com.taptap");

    public TapTapShareBuilder addTitle(String title) { intent.putExtra("title", title); return this; }
    public TapTapShareBuilder addContents(String contents) { intent.putExtra("contents", contents); return this; }
    public TapTapShareBuilder addHashtagIds(String ids) { intent.putExtra("hashtagIds", ids); return this; }
    public TapTapShareBuilder addAppId(String appId) { intent.putExtra("appId", appId); return this; }
    public TapTapShareBuilder addGroupLabelId(String id) { intent.putExtra("groupLabelId", id); return this; }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> uris) {
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        return this;
    }

    public TapTapShareBuilder build() {
        intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return this;
    }

    public int share(Activity activity) {
        if (activity.getPackageManager().getLaunchIntentForPackage("com.taptap") == null
                && !isInstalled(activity)) {
            return -1;
        }
        try {
            activity.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException e) {
            return -1;
        }
    }

    private static boolean isInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.taptap", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
