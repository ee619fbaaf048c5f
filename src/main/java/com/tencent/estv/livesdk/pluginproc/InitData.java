/*
 * Holds process-wide initialization data in one shared instance that init fills and every executor
 * entry point reads. setParams parses the host's init JSON into the parameter bean, local switches
 * and msdk settings, and sets the debug log flag. InitStarter hands the same instance to the init
 * flow, and the flow result read back from it decides the mode.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.pluginproc.bean.AuthBean;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.pluginproc.bean.LocalSwitchBean;
import com.tencent.estv.livesdk.pluginproc.bean.TabConfigBean;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 描述: 数据存储类 */
public class InitData {

  public List<String> produceIdList = new ArrayList<>();
  public int envId;
  public String appConfig;
  public String msdkParam;
  public LocalSwitchBean localSwitch;
  public InitParamBean initParamBean;
  public JsonObject popupWinCfg;
  public TabConfigBean tabConfigBean;
  public AuthBean authInfo;
  public JsonObject anchorBusList; // 主播列表
  public File pluginZipFile;
  public long pluginVersion;
  public String envUrl;
  public String envPath;
  public Boolean isSkinLocalUpdate;

  public boolean shouldUseH5; // 是否使用H5
  public boolean shouldSpBroadcasting;

  /**
   * Lazily created singleton; the nested holder defers construction until the first getInstance
   * call.
   */
  private static class Holder {
    private static final InitData INSTANCE = new InitData();
  }

  public static InitData getInstance() {
    return Holder.INSTANCE;
  }

  /** 保存初始化参数到内存 */
  public void setParams(String params) {
    try {
      JSONObject jsonObject = new JSONObject(params);
      initParamBean =
          GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
      localSwitch =
          GsonUtils.fromJson(
              jsonObject.optString("local_switch"), LocalSwitchBean.class);
      // An absent or empty msdk_param falls back to the msdkParam from the local switches.
      if (!TextUtils.isEmpty(jsonObject.optString("msdk_param"))) {
        msdkParam = jsonObject.optString("msdk_param");
      } else {
        // 如果入参没有msdk_param, 使用本地兜底的msdk配置
        msdkParam = localSwitch.msdkParam;
      }
      // Debug logging turns on if the local Debug switch is true or init.isDebug is exactly "1".
      L.DEBUG = getInstance().localSwitch.Debug || TextUtils.equals("1", initParamBean.isDebug);
    } catch (JSONException e) {
      // Malformed outer JSON throws before any field is assigned, leaving them all unchanged.
      e.printStackTrace();
    }
  }
}
