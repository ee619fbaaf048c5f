/*
 * Holds locally set switches and overrides: debug and test flags, process and update choices, an
 * environment number, a lite flag, and custom identity and credential strings. Only toString has
 * logic.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

public class LocalSwitchBean {
    /**
     * All five boolean switches start false, so a fresh instance has every local override turned
     * off.
     */
    public boolean Debug = false;
    public boolean isUseTestIP = false;


    public boolean isPluginLocalUpdate = false;
    public boolean isSkinLocalUpdate = false;
    public boolean isSameProcess = false;

    /**
     * environment and isLite are ints left at Java's default of 0 until set.
     */
    public int environment;

    public int isLite;

    public String customOpenid;
    public String customUid;
    public String secretKey;
    public String sdkAppId;
    public String nickname;
    public String msdkParam;

    public String partition;
    public String areaId;

    /**
     * The only field here with an empty-string default; the other String fields start as null.
     */
    public String refreshToken = "";
    public String authType;
    public String code;
    public String openKey;

    @Override
    public String toString() {
        return "LocalSwitchBean{" +
                "Debug=" + Debug +
                ", isUseTestIP=" + isUseTestIP +
                ", isPluginLocalUpdate=" + isPluginLocalUpdate +
                ", isSkinLocalUpdate=" + isSkinLocalUpdate +
                ", isSameProcess=" + isSameProcess +
                ", environment=" + environment +
                ", isLite=" + isLite +
                ", customOpenid='" + customOpenid + '\'' +
                ", customUid='" + customUid + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", msdkParam='" + msdkParam + '\'' +
                ", partition='" + partition + '\'' +
                ", areaId='" + areaId + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", authType='" + authType + '\'' +
                ", code='" + code + '\'' +
                ", openKey='" + openKey + '\'' +
                '}';
    }
}
