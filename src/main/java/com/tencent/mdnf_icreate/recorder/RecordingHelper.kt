/*
 * Drives screen recording from the app side as a single shared object. startRecording either
 * continues a session or builds a GTScreenRecorderManager and starts a heartbeat. The permission
 * result comes back through onActivityResult, which binds RecordingService, and onServiceConnected
 * registers a listener that turns service events into RecorderState changes. Every change goes
 * through onRecorderStateChange, which stores it, tracks the start time and reports it to
 * ICreatorCallback as JSON.
 */
package com.tencent.mdnf_icreate.recorder

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.tencent.mdnf_icreate.AicRecording
import com.tencent.mdnf_icreate.AicRecordingListener
import com.tencent.mdnf_icreate.ICreatorCallback
import com.tencent.mdnf_icreate.utils.Logger
import com.tencent.screenrecorder.FloatStatus
import com.tencent.screenrecorder.GTScreenRecorderManager
import com.tencent.screenrecorder.core.StatusConst
import com.tencent.screenrecorder.interfaces.LaunchStatusListener
import com.tencent.videocut.utils.ScreenUtils
import java.lang.ref.WeakReference

object RecordingHelper {
    /**
     * Request code 1 restarts recording once it is granted; code 100 is passed to the manager
     * unchanged.
     */
    private const val PERMISSION_SYSTEM_ALERT_WINDOW = 1
    /**
     * Same value as Activity.RESULT_OK.
     */
    private const val SUCCESS = -1
    private const val TAG = "RecordingHelper"

    /**
     * A non-null manager makes startRecording continue instead of prepare; it is cleared on launch
     * error, consent refusal and closeService.
     */
    internal var screenRecorderManager: GTScreenRecorderManager? = null

    /**
     * Lets mUnbind call unbindService only after bindService reported success.
     */
    private var isServiceBind = false // service是否绑定上

    internal var recordingService: AicRecording? = null

    private val recordHeartBeat = RecordHeartBeat()
    private var currentRecorderState = RecorderState.STOPPED
    /**
     * Weak, so the helper does not hold the activity alive; once it is collected, getActivity
     * returns null, prepareRecorder fails and mUnbind skips unbinding.
     */
    private var activityRef: WeakReference<Activity?>? = null

    private var recordingVideoPath : String? = null
    private var recorderStartTs : Long = 0
    /**
     * 0 before any session, -1 while starting, and the wall-clock millis of the last STARTED.
     */
    val recorderTs : Long
        get() = recorderStartTs

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            recordingService = AicRecording.Stub.asInterface(service)
            recordingService?.setRecordingListener(object : AicRecordingListener.Stub() {

                override fun onStopRecording(videoSavePath: String?) {
                    Logger.d(TAG, "stop recorder file save in:${videoSavePath}")
                    onRecorderStateChange(RecorderState.STOPPED)
                }

                // ERROR_NO_DISPLAY maps to NO_DISPLAY; every other code maps to FAILED.
                override fun onErrorRecording(errorCode: Int, errorMessage: String?) {
                    Logger.e(TAG, "$errorMessage")
                    if(errorCode == StatusConst.ERROR_NO_DISPLAY) {
                        onRecorderStateChange(RecorderState.NO_DISPLAY)
                    }else {
                        onRecorderStateChange(RecorderState.FAILED)
                    }
                }

                override fun onStart(videoSavePath: String?) {
                    onRecorderStateChange(RecorderState.STARTED)
                }

                // Maps to STARTED like onStart, so recorderTs restarts from the moment of
                // continuing.
                override fun onContinue(continueVideoPath: String?) {
                    onRecorderStateChange(RecorderState.STARTED)
                }

                // Dropping the manager makes the next startRecording prepare a fresh recorder.
                override fun closeService() {
                    mUnbind()
                    screenRecorderManager = null
                }

                override fun onBackApp() {

                }

                override fun onDestroy() {

                }
            })
        }

        // Only the proxy is dropped; isServiceBind and the manager stay, so later calls through
        // recordingService do nothing.
        override fun onServiceDisconnected(name: ComponentName?) {
            recordingService = null
        }
    }

    private fun startRecorderHeartBeat() {
        // Before the service connects, recordingService is null and each beat does nothing.
        recordHeartBeat.start {
            try {
                recordingService?.onProcessHeartBeat()
            } catch (e: Exception) {
                Log.d(TAG, "onProcessHeartBeat catch error:${e.message.toString()}")
            }
        }
    }

    internal fun mUnbind() {
        Logger.e(TAG, "close recorder service.")
        recordingService = null
        if (isServiceBind) {
            getActivity()?.unbindService(connection)
            isServiceBind = false
        }
    }

    /**
     * 开始游戏录制
     */
    fun startRecording(activity: Activity?, videoFilePath: String?) {
        // Each call replaces the stored activity used by later callbacks.
        activityRef = WeakReference(activity)
        recordingVideoPath = createRecorderPath(activity, videoFilePath)

        val screenRecorderMgr = screenRecorderManager
        // With a live manager, only the path changes; no new recorder or heartbeat is created.
        if (screenRecorderMgr != null) {
            recordingVideoPath?.let { continueRecording(it) }
            Log.d(TAG, "Recording continue with new path:${recordingVideoPath}")
        }else {
            prepareRecorder()
            startRecorderHeartBeat()
        }
    }

    private fun prepareRecorder() {
        // Set before anything else so that onActivityResult, which only acts in STARTING, accepts
        // the coming result.
        onRecorderStateChange(RecorderState.STARTING)
        val context = getActivity()
        if (null == context) {
            Logger.e(TAG, "recording error context null")
            onRecorderStateChange(RecorderState.FAILED)
            return
        }
        screenRecorderManager = createScreenRecorderManger(context)
        screenRecorderManager?.start()
    }

    private fun createRecorderPath(activity: Activity?, videoFilePath: String?): String {
        var path = videoFilePath
        // A null or blank path, such as "  ", becomes a timestamped mp4 in the activity's external
        // cache folder.
        if (path.isNullOrBlank()) {
            path = "${activity?.externalCacheDir?.absolutePath}/GameCut-Recording-${System.currentTimeMillis()}.mp4"
        }
        return path
    }

    fun setVideoQuality(quality: Int) {
        // Read only in createScreenRecorderManger, so it applies to recorders created later.
        RecordingConfig.defaultClarity = quality
    }

    /**
     * 继续录制
     */
    fun continueRecording(videoFilePath: String) {
        // Resets recorderTs to -1; STARTED comes back through the listener's onContinue.
        onRecorderStateChange(RecorderState.STARTING)
        recordingService?.continueRecording(videoFilePath)
    }

    /**
     * 停止录制
     */
    @Throws(RemoteException::class)
    fun stopRecording() {
        // STOPPED only arrives later, through the listener's onStopRecording.
        onRecorderStateChange(RecorderState.STOPPING)
        recordingService?.closeNotionAndFloat()
    }

    /**
     * 暂停录制
     */
    fun pauseRecording() {
        // Shares STOPPING with stopRecording, so observers cannot tell a pause from a stop by this
        // state.
        onRecorderStateChange(RecorderState.STOPPING)
        recordingService?.pauseRecording()
    }

    private fun createScreenRecorderManger(context: Context): GTScreenRecorderManager {
        Logger.d(TAG, "createScreenRecorderManger")
        // For example, 2160 by 1080 gives 2.0, which the 720 preset turns into 1440 by 720.
        val screenRate = ScreenUtils.getDisplayWidth(context).toFloat() / ScreenUtils.getDisplayHeight(context)
        val clarity = RecordingConfig().also {
            it.setSaveVideoPath(recordingVideoPath)
            it.setFrameRate(30)
            it.setClarity(RecordingConfig.defaultClarity, screenRate)
        }
        val screenRecorderManager =
            GTScreenRecorderManager(context, RecordingService::class.java, false, clarity)
        screenRecorderManager.setNoAudio(false)
        screenRecorderManager.setShowFloatView(false)
        screenRecorderManager.setStatusListener(object : LaunchStatusListener {
            override fun onError(
                errorCode: Int,
                message: String?
            ) {
                Logger.e(TAG, "onError$message")
                // As for a refused consent: the next start prepares a new recorder.
                RecordingHelper.screenRecorderManager = null
                onRecorderStateChange(RecorderState.FAILED)
            }

            override fun onSuccess() {
                Logger.d(TAG, "Recorder start success")
            }

            override fun onFloatStatus(floatStatus: FloatStatus?) {

            }
        })
        return screenRecorderManager
    }

    /**
     * 处理 Activity 和 Fragment 中的权限请求回调
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Ignored unless a start is in progress.
        if(currentRecorderState != RecorderState.STARTING) return

        Logger.d(TAG, "onRequestPermissionsResult , requestCode=$requestCode")
        when (requestCode) {
            PERMISSION_SYSTEM_ALERT_WINDOW -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If a manager already exists, this call takes the continue branch of
                    // startRecording.
                    startRecording(getActivity(), recordingVideoPath)
                }
            }
            100 -> {
                screenRecorderManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * 处理 Activity 和 Fragment 中的 onActivityResult 回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results arriving outside STARTING, including repeats, are dropped.
        if(currentRecorderState != RecorderState.STARTING) {
            Log.d(TAG, "screen recorder already start.")
            return
        }

        if (resultCode == SUCCESS) {
            val context = getActivity() ?: return
            screenRecorderManager?.onActivityResult(requestCode, resultCode, data)
            // The service connection is only set up after the manager has handled the granted
            // result.
            isServiceBind = context.bindService(
                Intent(context, RecordingService::class.java),
                connection,
                Context.BIND_ALLOW_OOM_MANAGEMENT
            )
        } else {
            // Clearing the manager makes the next start prepare again; the state becomes FAILED.
            screenRecorderManager = null
            Log.d(TAG, "screen recorder permission reject.")
            onRecorderStateChange(RecorderState.FAILED)
        }
    }

    internal fun onRecorderStateChange(state: RecorderState) {
        currentRecorderState = state
        // Only STARTED and STARTING touch the timestamp; other states keep its last value.
        if(state == RecorderState.STARTED) {
            recorderStartTs = System.currentTimeMillis()
        }else if (state == RecorderState.STARTING) {
            recorderStartTs = -1
        }
        // For STARTED this sends {"state":2,"key":"STARTED"}.
        ICreatorCallback.onRecorderStateChanged("""
                {"state":${state.state},"key":"${state.name}"}
            """.trimIndent())
    }

    private fun getActivity() = activityRef?.get()

}
