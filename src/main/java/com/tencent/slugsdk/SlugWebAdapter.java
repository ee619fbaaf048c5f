/*
 * Entry point that must run before SlugConfig.getInstance or the game adapter is used: it reads
 * the manifest meta-data once and builds both from it.
 */
package com.tencent.slugsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.gameAdapter.GameAdapter;
import com.tencent.slugsdk.gameAdapter.GameAdapterManager;

/**
 * The game's entry into the slug SDK: keeps the application context and fills SlugConfig from
 * the app's manifest meta-data (slug.game_id, slug.enable_report) and the game adapter (slug.share_url,
 * slug.share_icon_url).
 */
public class SlugWebAdapter {
    public static final String SDK_VERSION = "1.0.0";
    private static Context appContext;

    public static void initSlugSDKConfig(Context context) {
        // The application context is kept rather than the caller's, so the static field holds no
        // activity.
        appContext = context.getApplicationContext();
        Bundle meta = getMetaData(appContext);
        // With no meta-data or no slug.game_id, the package name is used as the game id.
        String gameId = meta != null ? meta.getString("slug.game_id", appContext.getPackageName()) : appContext.getPackageName();
        // Reporting is off unless the meta-data sets it to true.
        boolean enableReport = meta != null && meta.getBoolean("slug.enable_report", false);
        SlugConfig.setInstance(new SlugConfig(gameId, SDK_VERSION, enableReport));
        // Each share field is null when absent; calling this again replaces SlugConfig's instance.
        GameAdapterManager.getInstance().setAdapter(new GameAdapter(
                meta != null ? meta.getString("slug.share_url") : null, meta != null ? meta.getString("slug.share_icon_url") : null));
    }

    /** The app's manifest meta-data, the SDK's settings; null when it has none. */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
