/*
 * Static helpers around the SDK's shared InitData and auth data. They read switch and config
 * values from an AuthBean's config_key map, parse integers leniently and show toasts only in debug
 * mode. They also pull version numbers out of JSON files inside plugin or skin zip files.
 * getAvailableProductList turns the enabled product tabs of the current tab config into a JSON
 * array.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.estv.http.gson.JsonArray;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ESTUtil {

    private static final String TAG = "livesdk_ESTUtil";

    /**
     * Returned by the version readers on failure; equals the -1 default they pass to optLong.
     */
    public static int VERSION_UNKNOWN = -1;

    /**
     * Returns 0 for null, empty or unparseable text: "42" gives 42, while "4a" prints a stack
     * trace and gives 0.
     */
    public static int getIntVal(String valString) {
        int result = 0;
        if (TextUtils.isEmpty(valString)) {
            return 0;
        }
        try {
            result = Integer.parseInt(valString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 用于输出调试信息
     */
    public static void debugToast(final Context context, final String msg) {
        // Only shows when the local switch has Debug on; posting to the main looper lets callers
        // on any thread use it.
        if (InitData.getInstance().localSwitch.Debug) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 从鉴权信息获取对应字段的开关值，判断开关是否打开
     *
     * @param authBean auth bean
     * @param key      switch key
     * @return 开关值，true 开， false 关
     */
    public static boolean getSwitch(AuthBean authBean, String key) {

        // A switch is on only when its value parses to exactly 1: "1" is true, while "2", "abc" or
        // a missing key are false.
        if (authBean == null || authBean.config_key == null) return false;
        Map<String, String> configKey = authBean.config_key;
        if (configKey.containsKey(key)) {
            int status = getIntVal(configKey.get(key));
            L.d(TAG, "switch = " + key + ", status = " + status);
            return status == 1;
        }

        return false;
    }



    /**
     * 从鉴权信息中获取相应key的配置参数
     * @param authBean auth bean
     * @param key      switch key
     * @return String 配置信息
     */
    public static String getCfg(AuthBean authBean, String key) {
        // Gives null when the bean or its map is missing or the key is absent; the value is
        // returned unparsed.
        if (authBean == null || authBean.config_key == null) return null;
        Map<String, String> configKey = authBean.config_key;
        return configKey.get(key);
    }


    /**
     * 获取插件版本信息
     *
     * @return 版本号, VERSION_UNKNOWN 标识未知版本
     */
    public static long getPluginVersion(File pluginFile) {
        long version = VERSION_UNKNOWN;
        try {
            // Extracts config.json from the zip into the shared DIR_TMP folder, overwriting any
            // earlier copy, and then reads it as UTF-8.
            FileUtils.copyFileFormZip(pluginFile, "config.json", FilePath.DIR_TMP);
            File tempFile = new File(FilePath.DIR_TMP, "config.json");
            String config = FileUtils.readFile2String(tempFile, "UTF-8");
            JSONObject jsonObject = new JSONObject(config);
            // A missing "version" key also gives -1, the same as VERSION_UNKNOWN, so callers
            // cannot tell it from a read failure.
            version = jsonObject.optLong("version", -1L);
        } catch (Exception e) {
            L.d(TAG,"getPluginVersion VERSION_UNKNOWN:" + e.getMessage());
        }

        return version;
    }

    /**
     * 获取皮肤版本信息
     *
     * @return 版本号, VERSION_UNKNOWN 标识未知版本
     */
    public static long getSkinVersion(File pluginFile) {
        long version = VERSION_UNKNOWN;
        try {
            // Same steps as getPluginVersion but on app_config.json, using its "build_time" value
            // as the version.
            FileUtils.copyFileFormZip(pluginFile, "app_config.json", FilePath.DIR_TMP);
            File tempFile = new File(FilePath.DIR_TMP, "app_config.json");
            String config = FileUtils.readFile2String(tempFile, "UTF-8");
            JSONObject jsonObject = new JSONObject(config);
            version = jsonObject.optLong("build_time", -1L);
        } catch (Exception e) {
            L.d(TAG,"getSkinVersion VERSION_UNKNOWN:" + e.getMessage());
        }

        return version;
    }


    /**
     * Reads the tab config from the InitData singleton; the result is empty when product_tab_list
     * is null or empty.
     */
    public static JsonArray getAvailableProductList(){
        TabConfigBean tabConfigBean = InitData.getInstance().tabConfigBean;
        int enableSwitch = 1;
        JsonArray array = new JsonArray();


        if (tabConfigBean.product_tab_list != null && tabConfigBean.product_tab_list.size() != 0) {
            List<TabConfigBean.EntryTab> productTabList = tabConfigBean.product_tab_list;
            for (TabConfigBean.EntryTab entryTab : productTabList) {
                // A tab is kept when either switch is 1, e.g. product_switch 0 with h5_switch 1 is
                // kept, both 0 is dropped; each kept tab adds only its id and name.
                if (entryTab.product_switch == enableSwitch || entryTab.h5_switch == enableSwitch) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("product_id", entryTab.product_id);
                    obj.addProperty("product_name", entryTab.product_name);
                    array.add(obj);
                }
            }
        }

        return array;
    }

}
