/*
 * Provides one lazily created, process-wide object that holds shared session state. That state
 * covers user info, device info, the feature config, the event config, test and segment-recording
 * flags, and the game engine type and version. Most members are plain getters and setters. Only
 * the creation of the instance is synchronized; reads and writes of the fields are not.
 */
package com.tencent.wx.gamelive.base;

import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel;
import com.tencent.wx.gamelive.awesome.bean.AwesomeEventConfig;
import com.tencent.wx.gamelive.awesome.bean.CgiDeviceInfo;
import com.tencent.wx.gamelive.awesome.bean.WxGameUserInfo;

public class WXGameDataCenter {

    private static final String SDK_VERSION = "1.3.5.202405020953";

    private WxGameUserInfo wxGameUserInfo;
    private CgiDeviceInfo cgiDeviceInfo;
    private AwesomeConfigModel configModel;
    private String checkSupportInfo;//上次checkSupport的结果
    private AwesomeEventConfig eventConfig; // 精彩时刻以及事件配置
    private boolean isTestEnv;  // 是否测试环境
    private boolean enableSegmentRecord = false; // 是否开启分段录制
    private int gameEngineType;
    private String gameVersion;

    private WXGameDataCenter() {
    }

    /**
     * The field is volatile, so a thread that reads it without taking the lock sees a fully
     * constructed instance.
     */
    private static volatile WXGameDataCenter singleton = null;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static WXGameDataCenter getInstance() {
        if (singleton == null) {
            synchronized (WXGameDataCenter.class) {
                if (singleton == null) {
                    singleton = new WXGameDataCenter();
                }
            }
        }
        return singleton;
    }

    public int getGameEngineType() {
        return gameEngineType;
    }

    public void setGameEngineType(int gameEngineType) {
        this.gameEngineType = gameEngineType;
    }

    /**
     * The first call wins. Later calls are ignored even when they pass different JSON, so user
     * info cannot be replaced for the rest of the process.
     */
    public void setUserInfo(String userInfoJson) {
        if (null != wxGameUserInfo) {
            return;
        }
        wxGameUserInfo = new WxGameUserInfo(userInfoJson);
    }

    public WxGameUserInfo getWxGameUserInfo() {
        return wxGameUserInfo;
    }

    /**
     * Returns a fixed placeholder id when no user info has been set. Callers always get a non-null
     * value and cannot tell from it whether user info exists.
     */
    public String getAppId() {
        if (null != wxGameUserInfo) {
            return wxGameUserInfo.appid;
        } else {
            return "demo1234567"; // debug data.
        }
    }

    /**
     * Reports false until setConfigModel supplies a model.
     */
    public boolean isEnableAwesomeVideo() {
        if (null != configModel) {
            return configModel.isEnable();
        } else {
            return false;
        }
    }

    public CgiDeviceInfo getCgiDeviceInfo() {
        return cgiDeviceInfo;
    }

    public void setCgiDeviceInfo(CgiDeviceInfo cgiDeviceInfo) {
        this.cgiDeviceInfo = cgiDeviceInfo;
    }

    public AwesomeConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(AwesomeConfigModel configModel) {
        this.configModel = configModel;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setCheckSupportInfo(String checkSupportInfo) {
        this.checkSupportInfo = checkSupportInfo;
    }

    public String getCheckSupportInfo() {
        return checkSupportInfo;
    }

    public void setTestEnv(boolean testEnv) {
        isTestEnv = testEnv;
    }

    public boolean isTestEnv() {
        return isTestEnv;
    }

    public boolean isEnableSegmentRecord() {
        return enableSegmentRecord;
    }

    public void setEnableSegmentRecord(boolean enableSegmentRecord) {
        this.enableSegmentRecord = enableSegmentRecord;
    }

    public AwesomeEventConfig getEventConfig() {
        return eventConfig;
    }

    public void setEventConfig(AwesomeEventConfig eventConfig) {
        this.eventConfig = eventConfig;
    }

    /**
     * Does nothing if setEventConfig has not run yet, so the event config must be set first. A
     * later setEventConfig replaces the object and drops any offsets set on the old one.
     */
    public void setDefaultRecordPreOffsetSec(int secTime) {
        if (null != eventConfig) {
            eventConfig.setDefaultRecordPreOffsetSec(secTime);
        }
    }

    public void setDefaultRecordPostOffsetSec(int secTime) {
        if (null != eventConfig) {
            eventConfig.setDefaultRecordPostOffsetSec(secTime);
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
