/*
 * Runs one game highlight recording session at a time and checks beforehand whether the device and
 * server config allow recording. checkAwesomeSupport validates the device and user info, then asks
 * the server for a config model and stores it in WXGameDataCenter, where the recording path later
 * reads resolution, fps, bitrate, gop and sample rate. startRecording and tryRecord start a
 * TextureRender, a WxMediaData collector and an AudioCapture that write into a per-round folder,
 * and set the WXLivePush state to RECORDING. stopRecording and onAwesomeRecordingInterrupt set
 * STOPPING and call stopInnerRecording, whose delayed render-stop callback returns the state to
 * IDLE. The start and stop timestamps kept in this object set the minimum gaps between sessions.
 */
package com.tencent.wx.gamelive

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.tencent.mars.ilink.xlog.Log
import com.tencent.wx.gamelive.audio.AudioCapture
import com.tencent.wx.gamelive.awesome.AwesomeRecordManager
import com.tencent.wx.gamelive.awesome.AwesomeReportUtil
import com.tencent.wx.gamelive.awesome.AwesomeSemiAutoTest
import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel
import com.tencent.wx.gamelive.awesome.bean.CgiDeviceInfo
import com.tencent.wx.gamelive.awesome.bean.EventMeta
import com.tencent.wx.gamelive.awesome.cgi.CgiGetAwesomeConfig
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo
import com.tencent.wx.gamelive.base.NetWorkManager
import com.tencent.wx.gamelive.base.WXGameDataCenter
import com.tencent.wx.gamelive.base.WxGameAndroidContext
import com.tencent.wx.gamelive.codec.WxMediaData
import com.tencent.wx.gamelive.event.CheckAwesomeSupportCallback
import com.tencent.wx.gamelive.event.ICheckSupportCallback
import com.tencent.wx.gamelive.render.TextureRender
import com.tencent.wx.gamelive.util.CallStateListener
import com.tencent.wx.gamelive.util.PackageMgrHelper
import com.tencent.wx.gamelive.util.Utils

import java.io.File

import org.json.JSONException
import org.json.JSONObject

object WxGameAwesome {
    private const val DEMO_APPID = "YOUR_DEMO_APP_ID" // demo
    /**
     * When this is 1 or 2 it overrides the caller's isSegment flag in startRecording. Any other
     * value, including the default 0, leaves the caller's flag in effect.
     */
    var forceRecordMode = 0 // 1 为回合模式，2 为切片模式，测试用
    @JvmStatic
    var isAwesomeAutoTest = false // 标识自动化录制（自动调用录制接口）
    const val TAG = "WXGameLive.WxGameAwesome"
    /**
     * These are result codes passed to ICheckSupportCallback.onResult by checkAwesomeSupport. 0
     * means recording is supported, and each negative value names the check that failed.
     */
    private const val WX_AWESOME_SUPPORT = 0;
    private const val WX_AWESOME_UNSUPPORT_SDK_VERSION = -1;  //Android SDK版本小于 26 则不支持
    private const val WX_AWESOME_UNSUPPORT_GL_VERSION = -2;
    private const val WX_AWESOME_UNSUPPORT_WX_NOTFOUND = -3; // 本地未发现微信
    private const val WX_AWESOME_UNSUPPORT_WX_VERSION = -4; // 本地微信版本太低不支持
    private const val WX_AWESOME_UNSUPPORT_NOT_ENABLE = -5; // 服务器配置不支持
    private const val WX_AWESOME_UNSUPPORT_RESP_ERR = -6;
    private const val WX_AWESOME_UNSUPPORT_JSON_INVALID = -7;
    private const val WX_AWESOME_UNSUPPORT_NETWORK_ERR = -8; // network/server error
    private const val ON_AWESOME_START = "onAwesomeStart"
    private const val ON_AWESOME_STOPPED = "onAwesomeStopped"
    /**
     * This is true while a delayed interrupt retry is queued on the main looper. Only
     * stopInnerRecording clears it, so at most one retry is pending at a time.
     */
    private var hasSendStopMsg = false
    /**
     * tryRecord sets this field and stopInnerRecording clears it. stopRecording uses its null
     * state to decide whether there is a render to stop.
     */
    private var textRender: TextureRender? = null // 采集推流的渲染线程
    private var wxMediaData: WxMediaData? = null // maker 以及回调

    private var audioCapture: AudioCapture? = null
    /**
     * tryRecord writes this as its last step. isCanRecord requires 1000 ms to pass since this
     * time, and stopRecording and the interrupt path compare against it with a 500 ms window.
     */
    private var startRecordTimeStamp: Long = 0
    /**
     * This is written in the render stop callback once cleanup finishes, not when the stop is
     * requested. isCanRecord requires 400 ms to pass since this time.
     */
    private var stoppedTimeStamp: Long = 0
    /**
     * The call-state listener is registered at most once per process, and only after
     * READ_PHONE_STATE is granted. Until then the permission is checked again on each start.
     */
    private var havePhoneState = false
    const val FORCE_RECORD_MODE_ROUND = 1 // 回合模式
    const val FORCE_RECORD_MODE_SEGMENT = 2 // 切片模式
    private val callStateListener: CallStateListener by lazy { CallStateListener() }

    /**
     * Gates on the server enable flag and on having an activity, and registers the call-state
     * listener when possible. It then resolves the record mode and hands off to tryRecord, which
     * runs the state and timing checks. For example, isSegment=false with forceRecordMode=2
     * records in segment mode.
     */
    @JvmStatic
    fun startRecording(roundId: String?, isSegment: Boolean, autoTest: Boolean) {
        // 配置未开启录制时直接返回
        if (!WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
            Log.e(TAG, "startRecording not support AwesomeVideo now ")
            return
        }

        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "startRecording can not get mContext ")
            // Start failures are reported with type 1 and a cause code, along with the round id.
            // This one uses 1001, and isCanRecord uses 1002 to 1005.
            AwesomeReportUtil.report(1, 1001, "can not get mContext", roundId);
            return
        }
        // The permission check runs only while havePhoneState is false, so once registration
        // succeeds this block never runs again.
        if (!havePhoneState && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
        ) {
            havePhoneState = true
            val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(
                    callStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE
            )
            Log.i(TAG, "startRecording listen phone call")
        }

        if (forceRecordMode == FORCE_RECORD_MODE_SEGMENT) {
            tryRecord(roundId, activity, true, autoTest)
        } else if (forceRecordMode == FORCE_RECORD_MODE_ROUND) {
            tryRecord(roundId, activity, false, autoTest)
        } else {
            tryRecord(roundId, activity, isSegment, autoTest)
        }
    }

    /**
     * Builds the round folder and starts the render with config values. It then connects the
     * render to a new WxMediaData through its native collector pointer, starts audio capture and
     * notifies AwesomeRecordManager. WxMediaData must exist before setAvClipNative reads its
     * pointer. The RECORDING state and the start timestamp are written only after every part has
     * started.
     */
    private fun tryRecord(roundID: String?, activity: Activity, isSegmentRecord: Boolean, autoTest: Boolean) {
        if (!isCanRecord(roundID)) {
            return
        }
        val appContext = activity.getExternalFilesDir(null)

        if (appContext == null) {
            Log.e(TAG, "startRecording failed: mContext.getExternalFilesDir(null): null")
            AwesomeReportUtil.report(1, 1005, " mContext.getExternalFilesDir(null): null", roundID);
            return
        }

        // For example, an external files dir of /data/x with roundID r1 gives
        // /data/x/awesomeMoment/r1. A folder that already exists is reused as is.
        val filePath = appContext.absolutePath + "/awesomeMoment/" + roundID
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
            Log.i(TAG, "startRecording isSegment: $isSegmentRecord, parentDir:$filePath")
        }
        // 录制参数取自配置
        val resolution = WXGameDataCenter.getInstance().configModel.resolution
        val fps = WXGameDataCenter.getInstance().configModel.fps
        val bitrate = WXGameDataCenter.getInstance().configModel.bitrate
        val gop = WXGameDataCenter.getInstance().configModel.gop
        // sRGB output follows the config model unless the app id equals DEMO_APPID, in which case
        // it is off.
        val bsRGB = if ((WXGameDataCenter.getInstance().appId != DEMO_APPID)) WXGameDataCenter.getInstance().configModel.issRGB() else false
        val sampleRate = WXGameDataCenter.getInstance().configModel.audioSampleRate

        // The delegate receives a JSON string such as {"onAwesomeStartFps":30} before the render
        // starts.
        if (WXLivePush.sharedInstance().iLiveEventDelegate != null) {
            val jsonObject = JSONObject()
            jsonObject.put("onAwesomeStartFps", fps)
            WXLivePush.sharedInstance().iLiveEventDelegate.onExtraEvent(jsonObject.toString())
        }
        textRender = TextureRender()
        textRender!!.start(resolution, fps, bitrate, gop, 0, bsRGB, false, null)
        // 2 为切片录制，1 为回合录制
        val recordMode = if (isSegmentRecord) {
            2
        } else {
            1
        }
        // Mode 2 means segment recording and mode 1 means round recording. recordAwesomeGameEvent
        // later reads recordMode() from this object to decide whether to place segment marks.
        wxMediaData = WxMediaData(filePath, recordMode)
        if (isSegmentRecord) {
            val eventConfig = WXGameDataCenter.getInstance().eventConfig
            if (eventConfig != null) {
                // The GOP cache size is set only in segment mode and only when an eventConfig
                // exists. Otherwise WxMediaData keeps its own setting.
                val gopCacheSize = eventConfig.maxGopCache
                wxMediaData?.setGopCacheSize(gopCacheSize)
            }
        }
        textRender?.setAvClipNative(wxMediaData!!.nativeDataCollectorPtr)
        textRender?.startRecording(recordMode, filePath)

        audioCapture = AudioCapture()
        audioCapture!!.setGameMixFactor(0.25F) // 混音
        audioCapture!!.setSampleRate(sampleRate)
        audioCapture!!.startCapture(null)

        // 通知 Record Manager
        AwesomeRecordManager.getInstance(activity).onRecordStart(roundID, filePath, isSegmentRecord, autoTest)

        // 更改当前状态
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_RECORDING)
        startRecordTimeStamp = System.currentTimeMillis()
    }

    /**
     * The checks run in order: empty round id (1002), LIVING (1005), STOPPING (1003) and RECORDING
     * (1004). The two timing checks that follow only log a warning and report nothing.
     */
    private fun isCanRecord(roundID: String?): Boolean {
        // 没有 roundID 直接停止
        if (roundID.isNullOrEmpty()) {
            Log.e(TAG, "startRecording record roundId is null")
            AwesomeReportUtil.report(1, 1002, "roundId is null", roundID);
            return false
        }
        // 可以开始录制的状态（非直播态）
        if (WXLivePush.sharedInstance().getState() == WXLivePush.LiveState.LIVE_STATE_LIVING) {
            Log.e(TAG, "startRecording failed current state is LIVE_STATE_LIVING")
            AwesomeReportUtil.report(1, 1005, "LIVE_STATE_LIVING", roundID);
            return false
        }

        if (WXLivePush.sharedInstance().getState() == WXLivePush.LiveState.LIVE_STATE_STOPPING) {
            Log.e(TAG, "startRecording failed ${"current state is LIVE_STATE_STOPPING"}")
            AwesomeReportUtil.report(1, 1003, "LIVE_STATE_STOPPING", roundID);
            return false
        }
        if (WXLivePush.sharedInstance().getState() == WXLivePush.LiveState.LIVE_STATE_RECORDING) {
            AwesomeReportUtil.report(1, 1004, "LIVE_STATE_RECORDING", roundID);
            return false
        }
        val cur = System.currentTimeMillis();
        // Worked example: a start at t=10000 whose stop cleanup ends at t=10900, followed by a new
        // start at t=11200. The new start passes the 1 s check because 1200 ms have passed, but
        // fails the 400 ms check because only 300 ms have passed.
        if (cur - startRecordTimeStamp < 1000) // 录制间隔要超过 1s
        {
            Log.w(TAG, "can not start record because last record time is too close in 1s");
            return false;
        }
        if (cur - stoppedTimeStamp < 400) // 结束录制间隔要超过 400 ms
        {
            Log.w(TAG, "can not start record because stoppedTimeStamp is too close in 400Ms");
            return false;
        }
        return true
    }

    /**
     * Performs a forced stop and requires the RECORDING state. Within 500 ms of the start it
     * queues one retry 500 ms later on the main looper instead of stopping. Otherwise it sets
     * STOPPING, notifies the manager and stops with releaseWxMediaData set to true, so the
     * collected marks are released.
     */
    @JvmStatic
    fun onAwesomeRecordingInterrupt(reason: String?) {
        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "onAwesomeRecordingInterrupt context ==null reason %s", reason)
            return
        }
        val mState = WXLivePush.sharedInstance().getState()
        Log.i(TAG, "onAwesomeRecordingInterrupt reason %s", reason)
        if (mState != WXLivePush.LiveState.LIVE_STATE_RECORDING) {
            Log.e(TAG, "onAwesomeRecordingInterrupt failed: invalid state. mState: $mState")
            return
        }
        // 距开始录制不足 500 ms 时延迟再中断
        if (System.currentTimeMillis() - startRecordTimeStamp < 500) {
            Log.e(TAG, "onAwesomeRecordingInterrupt failed because fun call too close interrupt will execute delay 500 ms")
            if (!hasSendStopMsg) {
                hasSendStopMsg = true
                val handler = Handler(activity.mainLooper)
                // Only one delayed retry is queued at a time: hasSendStopMsg stays true until
                // stopInnerRecording clears it. The retry comes 500 ms later, past the window.
                handler.postDelayed(Runnable { onAwesomeRecordingInterrupt(reason) }, 500)
            }
            return
        }
        WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_STOPPING)
        // The round id is read before onRecordInterrupted runs and is passed on only for the log
        // line in stopInnerRecording.
        val roundId = AwesomeRecordManager.getInstance(activity).currentRoundId
        // 先通知
        AwesomeRecordManager.getInstance(activity).onRecordInterrupted(reason)
        stopInnerRecording(activity, true, roundId)
    }

    /**
     * 用于停止当前回合录制
     */
    @JvmStatic
    fun stopRecording(roundId: String?) {
        // 配置未开启录制时直接返回
        if (!WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
            Log.e(TAG, "stopRecording not support AwesomeVideo now ")
            return
        }
        // This is the normal stop path. A missing round id, or a stop within 500 ms of the start,
        // becomes an interrupt instead. Otherwise the render cuts the highlight through
        // triggeringAwesomeMoment, and onRecordEnd receives wxMediaData before stopInnerRecording
        // drops this object's reference without calling release.
        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "stopRecording can not get mContext ")
            AwesomeReportUtil.report(1, 1001, "can not get mContext", roundId);
            return
        }
        // A repeated stop that arrives while the state is STOPPING only logs and returns here.
        if (WXLivePush.sharedInstance().getState() != WXLivePush.LiveState.LIVE_STATE_RECORDING) {
            Log.e(TAG, "stopRecording failed: invalid state. mState: " + WXLivePush.sharedInstance().getState())
            return
        }
        // 没有 roundID 直接停止
        if (roundId.isNullOrEmpty()) {
            onAwesomeRecordingInterrupt("stopRecording roundId is null")
            return
        }
        // 距开始录制不足 500 ms 时直接中断
        if (System.currentTimeMillis() - startRecordTimeStamp < 500) {
            onAwesomeRecordingInterrupt("stopRecording too close in 500Ms")
            return
        }
        if (textRender != null) {
            if (textRender != null) {
                WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_STOPPING)
                val start = System.currentTimeMillis()
                textRender?.triggeringAwesomeMoment()
                Log.i(TAG, "triggeringAwesomeMoment cost Time = %d", System.currentTimeMillis() - start)
                AwesomeRecordManager.getInstance(activity).onRecordEnd(roundId, wxMediaData)
                stopInnerRecording(activity, false, roundId)
            }
        } else {
            // With no render but a RECORDING state, the state drops straight to IDLE and no
            // manager callback or stoppedTimeStamp update happens.
            WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_IDLE)
        }
    }

    /**
     * This is synchronized on the object, so two stop requests run one after the other. Fields are
     * cleared immediately. Render release, audio shutdown, stoppedTimeStamp and the IDLE state
     * wait for the render stop listener plus a 10 ms main-looper post. The state therefore stays
     * STOPPING until then, and isCanRecord rejects any new start in that time.
     */
    @Synchronized
    private fun stopInnerRecording(context: Context, releaseWxMediaData: Boolean, currentRoundId: String?) {
        // A local copy is needed because the stop lambda runs later, after textRender has been set
        // to null below.
        val render = textRender
        if (render != null) {
            render.stopRecording()
            if (releaseWxMediaData) { // 强制停止时释放打点数据
                wxMediaData?.release()
            }
            wxMediaData = null
            Log.i(TAG, "stopRecoding roundId = $currentRoundId , releaseWxMediaData = $releaseWxMediaData")
            render.stop(
                    {
                        val handler = Handler(context.mainLooper)
                        handler.postDelayed(
                                Runnable
                                {
                                    Log.d(
                                            TAG, "TextureRender.StopListener callback"
                                    )
                                    // The render is released only after its stop listener has
                                    // fired, never inside stopRecording.
                                    render.release()
                                    if (audioCapture != null) {
                                        audioCapture?.disableVoiceAudio()
                                        audioCapture?.stopCapture()
                                    }
                                    audioCapture = null
                                    // Setting the timestamp here makes the 400 ms restart gap
                                    // count from the end of cleanup.
                                    stoppedTimeStamp = System.currentTimeMillis();
                                    WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_IDLE)
                                }, 10
                        );
                    }
            )
        }
        textRender = null
        // Clearing the flag lets a later session's early interrupt queue its own retry.
        hasSendStopMsg = false
    }

    // 上报游戏事件eventType，默认时间戳为当前时间
    @JvmStatic
    fun recordAwesomeGameEvent(eventType: Int, extInfo: String?) {
        // Events are accepted only while the state is RECORDING. The manager stores each event and
        // returns a uuid, and an empty result ends the call. Only segment-mode collectors
        // (recordMode 2) get a mark on WxMediaData; round mode gets none.
        val state = WXLivePush.sharedInstance().getState()
        if (state != WXLivePush.LiveState.LIVE_STATE_RECORDING) {
            Log.e(TAG, "recordAwesomeGameEvent but state =  $state")
            return
        }
        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "recordAwesomeGameEvent but mContext = null ")
            return
        }

        val recordEventUUID = AwesomeRecordManager.getInstance(activity).recordAwesomeGameEvent(eventType, extInfo)
        // 返回为空需要终止
        if (recordEventUUID.isNullOrEmpty()) {
            return
        }
        // 只有切片录制（recordMode 为 2）才需要给 WxMediaData 打点
        if (wxMediaData == null) {
            return
        }
        if (wxMediaData!!.recordMode() == 2) {
            handleSegmentEvent(eventType, recordEventUUID)
        }
    }

    /**
     * Runs only when segment recording is enabled. With a non-empty eventMap, the key is eventType
     * as a decimal string. A matching entry gives the pre and post offsets, and a missing entry
     * gets markNormalEvent. For example, type 7 with key "7" present uses that entry's offsets,
     * and type 8 with no key gets a normal mark.
     */
    private fun handleSegmentEvent(eventType: Int, recordEventUUID: String) {
        // 切片录制单独处理
        if (WXGameDataCenter.getInstance().isEnableSegmentRecord) {
            var eventMeta: EventMeta? = null
            if (WXGameDataCenter.getInstance().eventConfig?.eventMap != null
                    &&
                    WXGameDataCenter.getInstance().eventConfig?.eventMap?.isNotEmpty() == true
            ) {
                eventMeta = WXGameDataCenter.getInstance().eventConfig?.eventMap?.get(eventType.toString())
                // 才给高潮打点
                wxMediaData?.apply {
                    if (eventMeta != null) {
                        markSegmentEvent(
                                recordEventUUID,
                                eventMeta.recordPreOffsetSecond,
                                eventMeta.recordPostOffsetSecond
                        )
                    } else { //没有指定高潮类型,直接打点一个
                        markNormalEvent(recordEventUUID)
                    }
                }

            } else {
                // With a null or empty eventMap, the segment mark uses eventConfig's default
                // offsets. When eventConfig or a default is null, it falls back to -2 and 2
                // seconds.
                wxMediaData?.apply {
                    // 使用默认的参数打点录制
                    // eventConfig如果为空或者eventMap为空，则使用默认的录制时间录制
                    val defaultRecordPreOffsetSec = WXGameDataCenter.getInstance().eventConfig?.defaultRecordPreOffsetSec
                            ?: -2
                    val defaultRecordPostOffsetSec = WXGameDataCenter.getInstance().eventConfig?.defaultRecordPostOffsetSec
                            ?: 2
                    markSegmentEvent(recordEventUUID, defaultRecordPreOffsetSec, defaultRecordPostOffsetSec)
                }
            }
        }
    }

    /**
     * An Activity context is used directly. Otherwise the activity comes from
     * WxGameAndroidContext, and when there is none the method returns without calling the
     * callback.
     */
    @JvmStatic
    fun checkAwesomeSupport(userInfo: String?, context: Context, testEnv: Boolean, callback: ICheckSupportCallback?
    ) {
        var cb = callback
        if (context is Activity) {
            checkAwesomeSupport(userInfo, context as Activity, testEnv, cb)
        } else {
            // 非 Activity 的 context，改用 WxGameAndroidContext 中的 Activity
            val activity = WxGameAndroidContext.getActivity()
            if (activity == null) {
                Log.e(TAG, "checkAwesomeSupport get unity activity is null ")
                return;
            }
            checkAwesomeSupport(userInfo, activity, testEnv, cb)
        }
    }

    /**
     * Always takes the activity from WxGameAndroidContext. With no activity it returns without
     * calling the callback.
     */
    @JvmStatic
    fun checkAwesomeSupport(
            userInfo: String?,
            engineType: Int,
            testEnv: Boolean,
            callback: ICheckSupportCallback?
    ) {
        // 使用 WxGameAndroidContext 中的 Activity
        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "checkAwesomeSupport get unity activity is null ")
            return;
        }
        var cb = callback
        checkAwesomeSupport(userInfo, activity, testEnv, cb)
    }

    /**
     * Each early check reports its failure synchronously on the caller's thread. The server result
     * is delivered later through runOnUiThread. clearExpiredVideo runs once getConfig returns,
     * whatever the server answers, but only if the first three checks passed.
     */
    @JvmStatic
    fun checkAwesomeSupport(userInfo: String?, activity: Activity, testEnv: Boolean, callback: ICheckSupportCallback?) {
        // Without a caller callback, results go to a new CheckAwesomeSupportCallback.
        var finalCallback: ICheckSupportCallback = if (callback != null) {
            callback
        } else {
            CheckAwesomeSupportCallback();
        }

        // 设置是否为测试环境
        WXGameDataCenter.getInstance().setTestEnv(testEnv)

        // 1、Android版本不支持
        Log.d(TAG, "checkAwesomeSupport userInfo: $userInfo")
        // API level 26 or higher is required.
        if (Build.VERSION.SDK_INT < 26) {
            Log.e(TAG, "Android Version does not support! Current version is = %d", Build.VERSION.SDK_INT)
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_SDK_VERSION, "Android Version does not support!")
            return
        }

        // 2、本地微信未安装
        if (TextUtils.isEmpty(PackageMgrHelper.getAppVersion(activity, "com.tencent.mm"))) {
            Log.e(TAG, "WeChat is not installed!" )
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_WX_NOTFOUND, "WeChat is not installed!")
            return
        }

        // 3、user关键信息缺失
        if (userInfo.isNullOrEmpty()) {
            Log.e(TAG, "userInfo can not be null")
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_JSON_INVALID, "userInfo can not be null")
            return
        }
        // 4、获取手机内存信息，用于上报 Device 相关信息
        val memInfo = activity.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        memInfo.getMemoryInfo(mi)
        // Shifting right by 20 converts bytes to MiB, so 6442450944 bytes becomes 6144.
        val osMemTotalSize = mi.totalMem shr 20

        var rendererInfo: String? = ""
        var gameVersion = ""
        // 5、解析 userinfo 数据，剔除 rendererInfo
        try {
            // If "renderer" is missing or the JSON is invalid, the exception is only printed. In
            // that case rendererInfo and gameVersion both stay empty, and the remaining steps
            // still run with those values.
            val userinfoJson = JSONObject(userInfo)
            rendererInfo = userinfoJson.getString("renderer")
            userinfoJson.remove("renderer")
            gameVersion = userinfoJson.optString("game_version", "1")
            userinfoJson.remove("game_version")
            TextureRender.setRenderer(rendererInfo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The original userInfo string is stored unchanged. The removals above only affect the
        // local JSONObject parsed from it.
        WXGameDataCenter.getInstance().setUserInfo(userInfo) // string 数据传递

        // 设置必要参数信息
        WXGameDataCenter.getInstance().setGameVersion(gameVersion)
        val deviceInfo = CgiDeviceInfo(osMemTotalSize, "unKnow", TextureRender.getRenderer())
        WXGameDataCenter.getInstance().setCgiDeviceInfo(deviceInfo)
        // Every callback result goes through runOnUiThread, so the caller's callback runs on the
        // UI thread whichever thread the CGI callback uses.
        CgiGetAwesomeConfig().getConfig(WXGameDataCenter.getInstance().getWxGameUserInfo(),
                deviceInfo.jsonObj, gameVersion, WXGameDataCenter.getInstance().sdkVersion, object : CgiGetAwesomeConfig.CgiGetAwesomeConfigCallback {
            override fun onFailed(errMsg: String) {
                Log.e(WxGameAwesome.TAG, "CgiGetAwesomeConfig onFailed errMsg = %s", errMsg)
                activity.runOnUiThread {
                    finalCallback.onResult(WX_AWESOME_UNSUPPORT_NETWORK_ERR, "Network/Server error!")
                }
                AwesomeReportUtil.report(10, 1, errMsg, null)
            }

            override fun onSuccess(configModel: AwesomeConfigModel) {
                Log.i(TAG, "configModel = %s ", configModel.toString())
                // The model is stored before any checks, so later reads through WXGameDataCenter
                // see this model, including the one disabled below for low space.
                WXGameDataCenter.getInstance().setConfigModel(configModel)
                if (WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
                    val storageLimit = configModel.totalStorageLimit
                    // 剩余空间不足不能录制
                    val dirLeftSize = Utils.getAvailableSpaceInMB()
                    // A free space of 0 skips the check. Example: with a limit of 500 MB, 300 MB
                    // free disables recording and returns -5, while 0 reported free space counts
                    // as supported.
                    if (dirLeftSize != 0L && dirLeftSize < storageLimit) {
                        WXGameDataCenter.getInstance().configModel.setEnable(false)
                        // 查询到不可用，空间不足上报
                        activity.runOnUiThread {
                            finalCallback.onResult(WX_AWESOME_UNSUPPORT_NOT_ENABLE, "availableSpaceInMB not enough")
                        }
                        AwesomeReportUtil.report(18, 0, null, null)
                    } else {
                        // sdk check 成功，仅表示可以录制
                        activity.runOnUiThread {
                            // Only this branch initializes logging, checks local videos, starts
                            // network listening and sets up the semi-automatic test.
                            finalCallback.onResult(WX_AWESOME_SUPPORT, "awesome video support")
                        }
                        // 初始化 Log 库
                        WXLivePush.sharedInstance().initXLog()
                        // 查询为可用
                        AwesomeReportUtil.report(10, 0, null, null);
                        // 检查本地视频状态
                        AwesomeRecordManager.getInstance(activity).checkLocalVideoStatus()
                        NetWorkManager.startListen(activity)
                        // 半自动化录制
                        AwesomeSemiAutoTest.setup(activity)
                    }
                } else {
                    activity.runOnUiThread { finalCallback.onResult(WX_AWESOME_UNSUPPORT_NOT_ENABLE, "awesome video not support close by server config") }
                    // 查询为不可用
                    AwesomeReportUtil.report(10, 1, null, null);
                }
            }

        })
        // 最后清理过期录制文件
        AwesomeRecordManager.getInstance(activity).clearExpiredVideo()
    }

    // 按照 score 得分从低到高排序
    @JvmStatic
    fun orderByLowestScore(gameRecordInfoList: List<GameRecordInfo>?): List<GameRecordInfo>? {
        // Ascending scores, so callers that delete from the front drop the lowest first.
        // sortedWith returns a new, stable-sorted list, so equal scores keep their input order.
        // A null list returns null.
        val comparator = Comparator { info1: GameRecordInfo, info2: GameRecordInfo -> compareValues(info1.getScore(), info2.getScore()) }
        return gameRecordInfoList?.sortedWith(comparator)
    }
}
