/*
 * Three content-provider URIs for the plugin archive, skin and config file;
 * ESTPluginManager.initDemoSetting rewrites all three for another package.
 */
package com.tencent.estv.livesdk;

public class SettingConstants {

    public static String PLUGIN = "content://com.tencent.estvdemo.fileprovider/plugin/estv-plugin.zip";
    public static String SKIN = "content://com.tencent.estvdemo.fileprovider/plugin/est.skin";
    public static String CFG = "content://com.tencent.estvdemo.fileprovider/cfg/cfg.txt";
}
