/*
 * Supplies the names of remote config entries, each built by prefixing a base name with
 * ACCESS_TYPE_PREFIX at call time. getCollections gathers those names into one JSONArray. Because
 * the prefix is read on every call, changing it changes every later getter result and every later
 * collection. Two public constants skip the prefix in the collection.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import org.json.JSONArray;

public class ConfigKey {
    /**
     * These base names are package-private and not final; code outside the package gets them only
     * through the getters, which always add the prefix.
     */
    static String PLUGIN_UPDATE_CFG = "android_plugin_update_cfg";
    static String PLUGIN_UPDATE_CFG_NEW = "android_plugin_update_cfg_new";
    static String SKIN_UPDATE_CFG = "android_skin_update_cfg";
    /**
     * Every getter prepends this value, so with the default empty prefix the base names come back
     * unchanged, while a prefix of "x_" makes getBoxSwitch return "x_box_switch". It is public and
     * not final, so it should be set before any names are read; names already placed in a
     * JSONArray keep the old prefix.
     */
    public static String ACCESS_TYPE_PREFIX = "";
    public static String ACCESS_TYPE = "0";

    static final String BOX_SWITCH = "box_switch";
    static String COMMUNITY_HIPPY_CONFIG = "community_hippy_config_android";
    static String COMMUNITY_HIPPY_CONFIG2 = "community_hippy_config_android2";
    static String COMMUNITY_H5_CONFIG = "community_h5_config";
    static String COMMUNITY_HIPPY_PRE_REQUEST = "community_hippy_pre_request";
    static String COMMUNITY_HIPPY_PRE_INIT = "community_hippy_pre_init";

    static String POPUP_WIN_SWITCH = "popup_win_switch";
    static String POPUP_WIN_CD = "popup_win_cd";
    static String ANDROID_HOLE_PHONE = "android_hole_phone";
    static String ANDROID_NOTCH_ADAPTER_SWITCH = "Android_notch_adapter_switch";
    static String ANDROID_KILL_PROC_WHEN_EXIT_SWITCH = "android_kill_proc_when_exit_switch";
    static String ANTI_ADDICTION_SWITCH = "anti_addiction_switch";
    static String ANTI_ADDICTION_WATCH_TIME = "anti_addiction_watch_time";
    static String ANCHOR_SUB_SWTICH = "anchor_sub_switch";
    static String FLOATWINDOW_SWITCH = "floatwindow_switch";
    static String HUAWEI_FIX_SWITCH = "huawei_fix_switch";
    static String SHOULD_RECOVERY_SWITCH = "should_recovery_switch";
    /**
     * Public and mutable, but reading the field directly gives the bare name; getGMPanelSwitch is
     * the prefixed form used in getCollections.
     */
    public static String GM_PANEL_SWITCH = "gm_panel_switch";
    /**
     * These two keys are also reachable through prefixing getters, and getCollections uses the
     * getter forms.
     */
    public static final String SLUG_DEBUG_ONLINE_SWITCH = "slug_debug_online_switch";
    public static final String SLUG_DEBUG_ONLINE_URL = "slug_debug_online_url";
    /**
     * These two constants have no getter, and getCollections puts them in without the prefix, so
     * they stay the same whatever ACCESS_TYPE_PREFIX holds.
     */
    public static final String POPUP_H5_WIN_SWITCH = "popup_h5_win_switch";
    public static final String SLUG_LEFT_BACK_BTN_SWITCH = "left_back_btn_switch";

    /**
     * Each getter below follows the same pattern, plain concatenation of the current prefix and
     * one base name, so a null prefix would yield a name starting with "null".
     */
    public static String getBoxSwitch() {
        return ACCESS_TYPE_PREFIX + BOX_SWITCH;
    }

    public static String getCommunityHippyConfig() {
        return ACCESS_TYPE_PREFIX + COMMUNITY_HIPPY_CONFIG;
    }

    public static String getCommunityHippyConfig2() {
        return ACCESS_TYPE_PREFIX + COMMUNITY_HIPPY_CONFIG2;
    }

    public static String getCommunityH5Config() {
        return ACCESS_TYPE_PREFIX + COMMUNITY_H5_CONFIG;
    }

    public static String getCommunityHippyPreRequest() {
        return ACCESS_TYPE_PREFIX + COMMUNITY_HIPPY_PRE_REQUEST;
    }

    public static String getCommunityHippyPreInit() {
        return ACCESS_TYPE_PREFIX + COMMUNITY_HIPPY_PRE_INIT;
    }

    public static String getPluginUpdateCfg() {
        return ACCESS_TYPE_PREFIX + PLUGIN_UPDATE_CFG;
    }

    public static String getPluginUpdateCfgNew() {
        return ACCESS_TYPE_PREFIX + PLUGIN_UPDATE_CFG_NEW;
    }

    public static String getSkinUpdateCfg() {
        return ACCESS_TYPE_PREFIX + SKIN_UPDATE_CFG;
    }

    public static String getPopupWinSwitch() {
        return ACCESS_TYPE_PREFIX + POPUP_WIN_SWITCH;
    }

    public static String getPopupWinCd() {
        return ACCESS_TYPE_PREFIX + POPUP_WIN_CD;
    }

    public static String getAndroidHolePhone() {
        return ACCESS_TYPE_PREFIX + ANDROID_HOLE_PHONE;
    }

    public static String getAndroidNotchAdapterSwitch() {
        return ACCESS_TYPE_PREFIX + ANDROID_NOTCH_ADAPTER_SWITCH;
    }

    public static String getAndroidKillProcWhenExitSwitch() {
        return ACCESS_TYPE_PREFIX + ANDROID_KILL_PROC_WHEN_EXIT_SWITCH;
    }

    public static String getAntiAddictionSwitch() {
        return ACCESS_TYPE_PREFIX + ANTI_ADDICTION_SWITCH;
    }

    public static String getAntiAddictionWatchTime() {
        return ACCESS_TYPE_PREFIX + ANTI_ADDICTION_WATCH_TIME;
    }

    public static String getAnchorSubSwtich() {
        return ACCESS_TYPE_PREFIX + ANCHOR_SUB_SWTICH;
    }

    public static String getFloatwindowSwitch() { return ACCESS_TYPE_PREFIX + FLOATWINDOW_SWITCH;
    }

    public static String getHuaweiFixSwitch() { return ACCESS_TYPE_PREFIX + HUAWEI_FIX_SWITCH; }

    public static String getGMPanelSwitch() { return ACCESS_TYPE_PREFIX + GM_PANEL_SWITCH; }

    public static String getShouldRecoverySwitch() {
        return ACCESS_TYPE_PREFIX + SHOULD_RECOVERY_SWITCH;
    }

    public static String getSlugDebugOnlineSwitch() {
        return ACCESS_TYPE_PREFIX + SLUG_DEBUG_ONLINE_SWITCH;
    }

    public static String getSlugDebugOnlineUrl() {
        return ACCESS_TYPE_PREFIX + SLUG_DEBUG_ONLINE_URL;
    }

    /**
     * Builds a new array on every call with 25 names: the 23 getter results, which carry the
     * prefix, followed by the two unprefixed constants. Each getter in this class appears here
     * once, so a new key needs both a getter and a line here to be included.
     */
    public static JSONArray getCollections() {
        JSONArray collections = new JSONArray();
        collections.put(ConfigKey.getBoxSwitch());
        collections.put(ConfigKey.getCommunityHippyConfig());
        collections.put(ConfigKey.getCommunityH5Config());
        collections.put(ConfigKey.getCommunityHippyPreRequest());
        collections.put(ConfigKey.getPluginUpdateCfg());
        collections.put(ConfigKey.getPluginUpdateCfgNew());
        collections.put(ConfigKey.getPopupWinSwitch());
        collections.put(ConfigKey.getAndroidHolePhone());
        collections.put(ConfigKey.getAndroidNotchAdapterSwitch());
        collections.put(ConfigKey.getSkinUpdateCfg());
        collections.put(ConfigKey.getAndroidKillProcWhenExitSwitch());
        collections.put(ConfigKey.getPopupWinCd());
        collections.put(ConfigKey.getAntiAddictionSwitch());
        collections.put(ConfigKey.getAntiAddictionWatchTime());
        collections.put(ConfigKey.getAnchorSubSwtich());
        collections.put(ConfigKey.getCommunityHippyPreInit());
        collections.put(ConfigKey.getCommunityHippyConfig2());
        collections.put(ConfigKey.getFloatwindowSwitch());
        collections.put(ConfigKey.getHuaweiFixSwitch());
        collections.put(ConfigKey.getShouldRecoverySwitch());
        collections.put(ConfigKey.getGMPanelSwitch());
        collections.put(ConfigKey.getSlugDebugOnlineSwitch());
        collections.put(ConfigKey.getSlugDebugOnlineUrl());
        // Added as the raw constants rather than through the prefix, so these two names are the
        // same under any access type.
        collections.put(ConfigKey.POPUP_H5_WIN_SWITCH);
        collections.put(ConfigKey.SLUG_LEFT_BACK_BTN_SWITCH);
        return collections;
    }
}
