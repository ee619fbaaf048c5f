/*
 * One process-wide SlugConfig, set by SlugWebAdapter and read through getInstance. Each
 * setInstance replaces it whole, and its values never change after construction. The new-version
 * flag is always true and the background always transparent.
 */
package com.tencent.slugsdk.config;

import android.graphics.Color;

/**
 * The SDK's settings, filled by SlugWebAdapter.initSlugSDKConfig; null before that.
 */
public class SlugConfig {
    private static SlugConfig instance;

    private final String gameId;
    private final String sdkVersion;
    private final boolean enableReport;
    /**
     * Fixed values, not taken from the constructor or the manifest.
     */
    private final boolean newVersionSDK = true;
    private final int backgroundColor = Color.TRANSPARENT;

    public SlugConfig(String gameId, String sdkVersion, boolean enableReport) {
        this.gameId = gameId;
        this.sdkVersion = sdkVersion;
        this.enableReport = enableReport;
    }

    public static SlugConfig getInstance() {
        return instance;
    }

    public static void setInstance(SlugConfig config) {
        instance = config;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public boolean isEnableReport() {
        return enableReport;
    }

    public boolean isNewVersionSDK() {
        return newVersionSDK;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
