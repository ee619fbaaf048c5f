/*
 * Acts as the process-wide entry point through which a host drives the live module. init runs the
 * staged initialization, and every other public call checks the static InitState.curState before
 * forwarding to plugin classes through Shadow by class and method name, or launching a plugin
 * activity from the downloaded plugin zip. State is shared with InitStarter and the init tasks
 * through InitState and the InitData singleton. setHostCallback should come before init, because
 * init reports its outcome through mGameCaller and the report is dropped while that is null. Calls
 * that open screens or hide, show or notify the floating player need native-mode initialization,
 * and several also pass an anti-addiction gate.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.pluginproc.bean.InitParamBean;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.NetUtils;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ESTPluginExecutor {
  private static final String TAG = "livesdk_ESTPluginExec";

  /**
   * Bridge to the game engine, created by setHostCallback. It is null until then, so init results
   * and invokeCallback data are silently dropped before a host callback is set.
   */
  private ESTPluginGameCaller mGameCaller;

  /**
   * Engine type from the last init params, read by initSuccessCallback. It is 0 when the key is
   * missing, and a parse failure leaves the previous value in place. Only the value 3 adds debug
   * data to the success message.
   */
  private int mEngineType = 0;

  /**
   * Holds the singleton; the nested class is initialized on first access to INSTANCE, so the
   * executor is created lazily and once.
   */
  public static class Holder {
    public static final ESTPluginExecutor INSTANCE = new ESTPluginExecutor();
  }

  /**
   * 初始化，包括未初始化、初始化中、已初始化三种状态，切换用户时会强制重新初始化
   *
   * @param context 上下文
   * @param params 参数
   */
  public void init(final Context context, final String params) {
    L.d(TAG, String.format("method init ,Context = %s, params = %s", context, params));
    // A user change forces a fresh run: resetting to UNINITIALIZED skips both early returns below,
    // even while a run for the previous user is still in progress. On the first call InitData has
    // no stored bean, so isChangeUser returns true, which changes nothing because the state is
    // already UNINITIALIZED.
    if (isChangeUser(params, InitData.getInstance().initParamBean)) {
      L.d(TAG, "change User, should reInit");
      InitState.curState = InitState.UNINITIALIZED;
    }
    try {
      // Runs before the state check, so a repeat init on an already initialized module still
      // updates the engine type used by the success message.
      JSONObject jsonObject = new JSONObject(params);
      // 设置引擎类型
      mEngineType = jsonObject.optInt("engine_type", 0);
    } catch (JSONException e) {
      L.e(TAG, "parse init params error : " + e.getMessage());
    }

    // Repeat calls after success answer at once with the success message. A call made during a run
    // returns with no message; the host learns the outcome when that run's callback fires.
    if (InitState.isInitialed()) {
      L.d(TAG, "EstProc already initialized");
      initSuccessCallback();
      return;
    } else if (InitState.curState == InitState.INITIALIZING) {
      L.d(TAG, "EstProc is initializing");
      return;
    }

    // 发起初始化
    final long startTime = System.currentTimeMillis();
    // Params are stored before the flow starts. The init tasks receive this same InitData
    // instance, and isChangeUser compares later calls against the stored initParamBean.
    InitData.getInstance().setParams(params);
    // InitStarter switches the state to INITIALIZING, and this callback moves it to one of the two
    // initialized states or back to UNINITIALIZED so a later init can retry. The flow's duration
    // in milliseconds goes to Track, with code "0" for success, or "-1" plus the error message for
    // failure.
    InitStarter.start(
        context,
        new FlowTaskResult<InitData>() {
          @Override
          public void onResult(InitData data) {
            // 初始化成功
            if (data.shouldUseH5) {
              // shouldUseH5 from the flow result picks the mode. H5 mode passes isInitialed but
              // fails isInitialedForNative, so native-only entry points keep refusing.
              InitState.curState = InitState.INITIALIZED_H5;
            } else {
              InitState.curState = InitState.INITIALIZED_NATIVE;
            }
            ESTUtil.debugToast(context, "初始化成功 : " + InitState.curState);
            Track.getInstance()
                .event(
                    "box_tv_initial",
                    Track.getInstance()
                        .buildAdditionParamsMap(
                            "0", (System.currentTimeMillis() - startTime) + "", ""));
            initSuccessCallback();
          }

          @Override
          public void onError(String msg) {
            // 初始化失败
            InitState.curState = InitState.UNINITIALIZED;
            ESTUtil.debugToast(context, "初始化失败 : " + msg);
            Track.getInstance()
                .event(
                    "box_tv_initial",
                    Track.getInstance()
                        .buildAdditionParamsMap(
                            "-1", (System.currentTimeMillis() - startTime) + "", msg));
            // Failure sends data "0" and never carries the debug extras.
            initFailCallback();
          }
        });
  }

  /**
   * Builds the type "3" init-result message with data "1" and sends it to the game engine; nothing
   * is sent when no host callback is set.
   */
  private void initSuccessCallback() {
    JsonObject callParams = new JsonObject();
    callParams.addProperty("type", "3");
    callParams.addProperty("data", "1");
    // Debug extras are sent only to engine type 3 while the local Debug switch is on: the
    // available product list, the init bean serialized to a JSON string, and the auth token.
    if (InitData.getInstance().localSwitch.Debug) {
      if (mEngineType == 3) {
        callParams.add("productList", ESTUtil.getAvailableProductList());
        callParams.addProperty(
            "initParamBean", GsonUtils.toJson(InitData.getInstance().initParamBean));
        callParams.addProperty("authToken", InitData.getInstance().authInfo.auth_token);
      }
    }
    if (mGameCaller != null) {
      mGameCaller.callGameEngine(callParams.toString(), null);
    }
  }

  private void initFailCallback() {
    JsonObject callParams = new JsonObject();
    callParams.addProperty("type", "3");
    callParams.addProperty("data", "0");
    if (mGameCaller != null) {
      mGameCaller.callGameEngine(callParams.toString(), null);
    }
  }

  /**
   * 设置宿主回调
   *
   * @param callback 回调接口
   */
  public void setHostCallback(final IHostCallback callback) {
    L.d(TAG, "setHostCallback");
    // Each call builds a new caller that wraps the host callback and publishes it through
    // PluginDataHolder, so plugin code reaches the same instance this class uses.
    mGameCaller = new ESTPluginGameCaller(new ESTGameCallback(callback));
    PluginDataHolder.getInstance().setGameCaller(mGameCaller);
  }

  /**
   * 查询业务是否可用
   *
   * @param activityContext 上下文
   * @return 业务插件返回的结果JSON，不可用时type为3
   */
  public String available(Context activityContext, String params) {
    // Returns a JSON string, where a bare {"type":"3"} object means unavailable. The module must
    // be initialized in either mode and pass the anti-addiction gate; after that the plugin's
    // BoxApi.available answers. An empty or null plugin answer is replaced by the same unavailable
    // object.
    JsonObject jo = new JsonObject();
    // 判断直播模块状态
    if (!InitState.isInitialed()) {
      L.d(TAG, "method available, InitState：" + InitState.curState);
      jo.addProperty("type", "3");
      return jo.toString();
    }

    // 未登录且打开防沉迷开关
    boolean adultSwitch =
        ESTUtil.getSwitch(InitData.getInstance().authInfo, ConfigKey.getAntiAddictionSwitch());
    // Anti-addiction gate: with the remote switch on, an empty adultType in the init params blocks
    // the feature; with the switch off, any adultType passes. The same check guards available2,
    // openAnchorRoom and openCommunity.
    if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
      jo.addProperty("type", "3");
      return jo.toString();
    }

    // 调用业务插件
    String result =
        Shadow.callMethodWithResult(
            activityContext,
            "com.tencent.estv.home.pluginproc.BoxApi",
            "available",
            params,
            null);

    if (TextUtils.isEmpty(result)) {
      jo.addProperty("type", "3");
      result = jo.toString();
    }
    return result;
  }

  /**
   * Runs the same init and anti-addiction checks as available but answers true or false locally,
   * without asking the plugin.
   */
  public boolean available2(Context activityContext) {
    // 判断直播模块状态
    if (!InitState.isInitialed()) {
      L.d(TAG, "method available, InitState：" + InitState.curState);
      return false;
    }

    // 未登录且打开防沉迷开关
    boolean adultSwitch =
        ESTUtil.getSwitch(InitData.getInstance().authInfo, ConfigKey.getAntiAddictionSwitch());
    if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
      L.d(TAG, "method available, adult invalid");
      return false;
    }
    return true;
  }

  /**
   * 获取远程开关
   *
   * @param key 开关KEY
   * @return 开关值为"1"时返回true
   */
  public boolean getSwitch(String key) {
    // Reads the remote config value for key from the auth info. Only the exact string "1" yields
    // true, so null, empty, "0" or "true" all give false.
    String result = ESTUtil.getCfg(InitData.getInstance().authInfo, key);
    L.d(TAG, "method getSwitch, key = " + key + ", result = " + result);
    if (result != null && !result.isEmpty()) {
      return result.equals("1");
    }
    return false;
  }

  /** 关闭浮窗 */
  public boolean closeFloatPlayer(Context activityContext, String json) {
    // Either init mode is enough here, whereas the hide, show and notify calls need native mode.
    if (!InitState.isInitialed()) {
      L.d(TAG, "method closeFloatPlayer, InitState：" + InitState.curState);
      return false;
    }

    // Returns true once the call is dispatched without throwing. The overlay's own outcome arrives
    // only in the callbacks below, which just log it, so true does not mean the overlay closed.
    try {
      Shadow.callMethod(
          activityContext,
          "com.tencent.estv.floatwindow.service.OverlayUtil",
          "closeOverlay",
          json,
          new EnterCallback() {
            @Override
            public void onShowLoadingView(View view) {
              L.d(TAG, "method closeFloatPlayer onShowLoadingView ");
            }

            @Override
            public void onCloseLoadingView() {
              L.d(TAG, "method closeFloatPlayer onCloseLoadingView ");
            }

            @Override
            public void onLoadComplete(Map<String, Object> map) {}

            @Override
            public void onEnterComplete() {
              L.d(TAG, "method closeFloatPlayer onEnterComplete ");
            }

            @Override
            public void onEnterError(String s) {
              L.d(TAG, "method closeFloatPlayer onEnterError :  " + s);
            }
          });
    } catch (Exception e) {
      L.e(TAG, "method closeFloatPlayer err, message= " + e.getMessage());
      return false;
    }

    return true;
  }

  /** 拉取主播列表 */
  public void getAnchorBusList(Context activityContext, String json) {
    // Either init mode passes. The plugin call has no callback and nothing is returned; an
    // exception is logged and swallowed.
    if (!InitState.isInitialed()) {
      L.d(TAG, "method getAnchorBusList, InitState：" + InitState.curState);
      return;
    }

    try {
      Shadow.callMethod(
          activityContext,
          "com.tencent.estv.home.pluginproc.BoxApi",
          "getAnchorBusList",
          json,
          null);
    } catch (Exception e) {
      L.e(TAG, "method getAnchorBusList err, message = " + e.getMessage());
    }
  }

  /** 打开主播直播间方法 入参包含productId、anchorId、platId、anchorSource */
  public void openAnchorRoom(final Context activityContext, final String params) {
    L.d(TAG, String.format("method openAnchorRoom ,params = %s", params));
    // Requires native mode and then the anti-addiction gate before launching the home activity.
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method openAnchorRoom, Initialed State = " + InitState.curState);
      return;
    }

    // 未登录且打开防沉迷开关
    boolean adultSwitch =
        ESTUtil.getSwitch(InitData.getInstance().authInfo, ConfigKey.getAntiAddictionSwitch());
    if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
      L.d(TAG, "method openAnchorRoom, adult invalid");
      return;
    }
    // 启动首页
    try {
      // Missing fields become empty strings through optString or 0 through optInt; malformed JSON
      // is caught below and nothing launches.
      JSONObject data = new JSONObject(params);
      L.d(TAG, "openAnchorRoom, data = " + data);
      L.d(TAG, "openAnchorRoom, productId = " + data.optString("productId"));
      L.d(TAG, "openAnchorRoom, anchorId = " + data.optString("anchorId"));
      L.d(TAG, "openAnchorRoom, plat_id = " + data.optString("platId"));
      L.d(TAG, "openAnchorRoom, anchor_source = " + data.optInt("anchorSource"));

      // The product id goes into the shared PluginDataHolder rather than the bundle. The bundle
      // carries the fixed source 10 plus the anchor id, platform id and anchor source.
      PluginDataHolder.getInstance().productId = data.optString("productId");
      Bundle bundle = new Bundle();
      bundle.putInt("KEY_SOURCE", 10);
      bundle.putString("KEY_ANCHOR_ID", data.optString("anchorId"));
      bundle.putString("KEY_ANCHOR_PLATID", data.optString("platId"));
      bundle.putInt("KEY_ANCHOR_SOURCE", data.optInt("anchorSource"));
      // The activity is loaded from the plugin zip file recorded in InitData.
      Shadow.startActivity(
          activityContext,
          InitData.getInstance().pluginZipFile,
          "com.tencent.estv.home.ESTVHomeActivity",
          bundle);
    } catch (Exception e) {
      L.e(TAG, "openAnchorRoom error : " + e.getMessage());
    }
  }

  /**
   * @param json 入参
   * @return 是否成功
   */
  public boolean hideFloatPlayer(Context activityContext, String json) {
    // Uses the same dispatch pattern as closeFloatPlayer but calls hideOverlay and needs native
    // mode. True means only that the call did not throw.
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method hideFloatPlayer, InitState：" + InitState.curState);
      return false;
    }

    try {
      Shadow.callMethod(
          activityContext,
          "com.tencent.estv.floatwindow.service.OverlayUtil",
          "hideOverlay",
          json,
          new EnterCallback() {
            @Override
            public void onShowLoadingView(View view) {
              L.d(TAG, "method hideFloatPlayer onShowLoadingView ");
            }

            @Override
            public void onCloseLoadingView() {
              L.d(TAG, "method hideFloatPlayer onCloseLoadingView ");
            }

            @Override
            public void onLoadComplete(Map<String, Object> map) {}

            @Override
            public void onEnterComplete() {
              L.d(TAG, "method hideFloatPlayer onEnterComplete ");
            }

            @Override
            public void onEnterError(String s) {
              L.d(TAG, "method hideFloatPlayer onEnterError :  " + s);
            }
          });
    } catch (Exception e) {
      L.e(TAG, "method hideFloatPlayer err, message= " + e.getMessage());
      return false;
    }
    return true;
  }

  public boolean notifyFloatPlayer(final Context activityContext, final String json) {
    // Native mode only; forwards json to notifyOverlay, and the callbacks just log. True means the
    // dispatch did not throw.
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method notifyFloatPlayer, InitState：" + InitState.curState);
      return false;
    }

    try {
      Shadow.callMethod(
          activityContext,
          "com.tencent.estv.floatwindow.service.OverlayUtil",
          "notifyOverlay",
          json,
          new EnterCallback() {
            @Override
            public void onShowLoadingView(View view) {
              L.d(TAG, "method notifyFloatPlayer onShowLoadingView ");
            }

            @Override
            public void onCloseLoadingView() {
              L.d(TAG, "method notifyFloatPlayer onCloseLoadingView ");
            }

            @Override
            public void onLoadComplete(Map<String, Object> map) {}

            @Override
            public void onEnterComplete() {
              L.d(TAG, "method notifyFloatPlayer onEnterComplete ");
            }

            @Override
            public void onEnterError(String s) {
              L.d(TAG, "method notifyFloatPlayer onEnterError :  " + s);
            }
          });
    } catch (Exception e) {
      L.e(TAG, "method notifyFloatPlayer err, message= " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * 显示浮窗
   *
   * @param activityContext 上下文
   * @param json 浮窗入参
   */
  public boolean showFloatPlayer(final Context activityContext, final String json) {
    // Native mode only; forwards json to showOverlay. The result reflects only whether dispatch
    // threw, not whether the overlay appeared.
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method showFloatPlayer, InitState：" + InitState.curState);
      return false;
    }

    try {
      Shadow.callMethod(
          activityContext,
          "com.tencent.estv.floatwindow.service.OverlayUtil",
          "showOverlay",
          json,
          new EnterCallback() {
            @Override
            public void onShowLoadingView(View view) {
              L.d(TAG, "method showFloatPlayer onShowLoadingView ");
            }

            @Override
            public void onCloseLoadingView() {
              L.d(TAG, "method showFloatPlayer onCloseLoadingView ");
            }

            @Override
            public void onLoadComplete(Map<String, Object> map) {}

            @Override
            public void onEnterComplete() {
              L.d(TAG, "method showFloatPlayer onEnterComplete ");
            }

            @Override
            public void onEnterError(String s) {
              L.d(TAG, "method showFloatPlayer onEnterError :  " + s);
            }
          });
    } catch (Exception e) {
      L.e(TAG, "method showFloatPlayer err, message= " + e.getMessage());
      return false;
    }
    return true;
  }

  /** 启动插件首页 入参：productId 产品Id，source 页面source，jumpTabId 跳转tab的ID */
  public void firePlugin(
      Context activityContext, String productId, int source, String jumpTabId) {
    L.d(
        TAG,
        String.format(
            "method firePlugin ,Context = %s, startType = %s, source = %d, " + "jumpTabId = %s",
            activityContext, productId, source, jumpTabId));

    // 启动首页
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method firePlugin failed, InitState = " + InitState.curState);
      return;
    }

    try {
      // The product id is published through PluginDataHolder, as openAnchorRoom does, while source
      // and jumpTabId go into the bundle as given.
      PluginDataHolder.getInstance().productId = productId;
      Bundle bundle = new Bundle();
      bundle.putInt("KEY_SOURCE", source);
      bundle.putString("KEY_JUMP_TABID", jumpTabId);

      Shadow.startActivity(
          activityContext,
          InitData.getInstance().pluginZipFile,
          "com.tencent.estv.home.ESTVHomeActivity",
          bundle);
    } catch (Exception e) {
      L.e(TAG, "method firePlugin err, message = " + e.getMessage());
    }
  }

  /** 始终返回false */
  public boolean openPopupWindowSlap(Context context) {
    return false;
  }

  /**
   * 打开弹窗 @return true/false，true表示成功，false表示失败
   *
   * @param activityContext 上下文
   */
  public boolean openPopWindow(Context activityContext) {
    L.d(TAG, "method openPopWindow");
    // Four checks run in order, each returning false: native init, the remote popup switch, a
    // loaded popupWinCfg, and a network connection. Only then is LivePopActivity launched, with no
    // extras.
    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
      return false;
    }

    if (!ESTUtil.getSwitch(InitData.getInstance().authInfo, ConfigKey.getPopupWinSwitch())) {
      L.d(TAG, "method available, popup_win_switch is close");
      return false;
    }

    if (InitData.getInstance().popupWinCfg == null) {
      L.d(TAG, "available = false, 弹窗信息为空");
      return false;
    }

    // 无网不可弹窗
    if (!NetUtils.isNetworkConnected(activityContext)) {
      L.d(TAG, "method available, no network");
      return false;
    }
    try {
      Shadow.startActivity(
          activityContext,
          InitData.getInstance().pluginZipFile,
          "com.tencent.estv.LivePopActivity",
          null);
    } catch (Exception e) {
      L.e(TAG, "method openPopWindow err, message = " + e.getMessage());
      return false;
    }
    return true;
  }

  /** 更新启动参数 */
  public boolean updateStartParams(final Context context, final String jsonStr) {
    L.d(TAG, String.format("method updateStartParams : %s", jsonStr));

    try {
      L.d(TAG, String.format("method updateParams ,params = %s", jsonStr));
      // No init check is made: the params go to BoxApi.updateParams whatever the state, and false
      // means only that the call threw.
      Shadow.callMethod(
          context, "com.tencent.estv.home.pluginproc.BoxApi", "updateParams", jsonStr, null);

    } catch (Exception e) {
      L.d(TAG, "updateStartParams error:" + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * 退出直播模块，结束当前进程
   *
   * @param json 退出参数
   */
  public boolean quitLive(String json) {
    L.d(TAG, String.format("method quitLive ,params = %s", json));

    // Ends this process outright, and all in-memory state, including InitState and InitData, goes
    // with it; the json argument is only logged.
    android.os.Process.killProcess(android.os.Process.myPid());
    return true;
  }

  /**
   * 直播模块通过此方法，回调结果数据给游戏方
   *
   * @param type 回调类型
   * @param data 回调数据
   */
  public void invokeCallback(String plugin, int type, String data) {
    // Dropped silently until setHostCallback has created the caller.
    if (mGameCaller != null) {
      mGameCaller.callbackPlugin(plugin, type, data);
    }
  }

  /**
   * 打开社区页
   *
   * @param json 页面url
   */
  public boolean openCommunity(final Context activityContext, final String json) {
    L.d(TAG, String.format("method openCommunity ,url = %s", json));

    if (!InitState.isInitialedForNative()) {
      L.d(TAG, "method openCommunity, InitState：" + InitState.curState);
      return false;
    }

    // 未登录且打开防沉迷开关
    boolean adultSwitch =
        ESTUtil.getSwitch(InitData.getInstance().authInfo, ConfigKey.getAntiAddictionSwitch());
    if (adultSwitch && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
      L.d(TAG, "method openCommunity, adult invalid");
      return false;
    }

    // 启动首页
    try {
      // Overwrites any product id left by openAnchorRoom or firePlugin with an empty string. The
      // json string itself is passed as the URL to open, in the transparent home activity.
      PluginDataHolder.getInstance().productId = "";
      Bundle bundle = new Bundle();
      bundle.putString("KEY_OPEN_URL", json);
      Shadow.startActivity(
          activityContext,
          InitData.getInstance().pluginZipFile,
          "com.tencent.estv.home.ESTVHomeTransparentActivity",
          bundle);
    } catch (Exception e) {
      L.e(TAG, "method openCommunity err, message = " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * Decides whether new init params belong to a different user than the stored bean. A null stored
   * bean counts as a change. openId, gameUid, areaId and partition are compared in that order with
   * null-aware equality, and the first mismatch returns true: the same openId with gameUid "1"
   * stored and "2" new gives true.
   */
  public static boolean isChangeUser(String params, InitParamBean initParamBean) {
    if (initParamBean == null) {
      return true;
    }
    InitParamBean paramBean = null;
    try {
      JSONObject jsonObject = new JSONObject(params);
      paramBean = GsonUtils.fromJson(jsonObject.optString("init"), InitParamBean.class);
    } catch (JSONException e) {
      L.e(TAG, "convert init param error : " + e.getMessage());
    }

    // Unparsable params or a missing init bean count as no change, so the current state is kept.
    if (paramBean == null) {
      return false;
    }
    if (!TextUtils.equals(paramBean.openId, initParamBean.openId)) { // openId
      L.d(
          TAG,
          String.format(
              "User changed , openId from %s to %s", initParamBean.openId, paramBean.openId));
      return true;
    } else if (!TextUtils.equals(paramBean.gameUid, initParamBean.gameUid)) { // gameUid
      L.d(
          TAG,
          String.format(
              "User changed , gameUid from %s to %s", initParamBean.gameUid, paramBean.gameUid));
      return true;
    } else if (!TextUtils.equals(paramBean.areaId, initParamBean.areaId)) { // areaId
      L.d(
          TAG,
          String.format(
              "User changed , areaId from %s to %s", initParamBean.areaId, paramBean.areaId));
      return true;
    } else if (!TextUtils.equals(paramBean.partition, initParamBean.partition)) { // partition
      L.d(
          TAG,
          String.format(
              "User changed , partition from %s to %s",
              initParamBean.partition, paramBean.partition));
      return true;
    }
    return false;
  }
}
