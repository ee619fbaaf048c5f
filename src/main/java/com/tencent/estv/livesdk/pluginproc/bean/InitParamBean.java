/*
 * Carries the parameters handed over at initialization as public fields: ids, account and token
 * data, locale, a lite flag, a resource mode and paths to game-supplied plugin and skin files.
 * PluginFileFetcher and SkinFileFetcher read pluginPath and skinPath from the InitData instance
 * when they copy files from the game.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

public class InitParamBean {
    public String appId;
    public String wxAppId;
    public String gameVersion;
    public String partition;
    public String areaId;
    public String isDebug;
    public String accountType;
    public String openId;
    public String token;
    public String nickName;
    public String avatarUrl;
    public String userLevel;
    public String gameUid;
    public String model;
    public String sdkAppId;
    public String secretKey;
    public String gameid_v5;
    public String adultType;
    public String accessType;
    public String gameSdk;
    public String lang;
    public String country;

    /**
     * Defaults to 0 when no value is set; the other int field, resourceMode, also starts at 0,
     * which matches neither copy mode that FileFetcher.start handles.
     */
    public int isLite = 0;

    // 资源模式
    public int resourceMode;
    /**
     * PluginFileFetcher returns this as the source path, and FileFetcher.start copies from it only
     * when the local plugin file is missing and the mode is 2. A null value then reaches new File
     * and throws NullPointerException.
     */
    public String pluginPath;
    /**
     * Same role for SkinFileFetcher: the source copied to the local skin file under mode 2 when
     * that file does not exist.
     */
    public String skinPath;
    public String authType;
    public String code;
    public String pf;
    public String openKey;

    @Override
    public String toString() {
        return "InitParamBean{" +
                "appId='" + appId + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", partition='" + partition + '\'' +
                ", areaId='" + areaId + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", accountType='" + accountType + '\'' +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", model='" + model + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", gameid_v5='" + gameid_v5 + '\'' +
                ", adultType='" + adultType + '\'' +
                ", accessType='" + accessType + '\'' +
                ", gameSdk='" + gameSdk + '\'' +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                ", isLite=" + isLite +
                ", resourceMode=" + resourceMode +
                ", pluginPath='" + pluginPath + '\'' +
                ", skinPath='" + skinPath + '\'' +
                ", authType='" + authType + '\'' +
                ", code='" + code + '\'' +
                ", pf='" + pf + '\'' +
                ", openKey='" + openKey + '\'' +
                '}';
    }
}
