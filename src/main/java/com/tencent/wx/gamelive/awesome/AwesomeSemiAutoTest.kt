/*
 * Runs a semi-automatic recording test driven by a JSON file in the app's external files
 * directory. setup copies switches and segment offsets into WxGameAwesome and WXGameDataCenter,
 * then queues round tasks from playList or, if there are none, score tasks from scoreList, and
 * runs the first one. Each task books the next one on a main-looper Handler after its gap, so the
 * queue drains one task at a time. Recording calls are passed to a single-thread executor, so
 * start, events and stop run in the order they were posted. Other code asks needIntercepted
 * whether a round belongs to the test, then calls changeScoreAndStatus, which reports the
 * configured score and status and, in score mode, moves the queue on.
 */
package com.tencent.wx.gamelive.awesome

import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.tencent.mars.ilink.xlog.Log
import com.tencent.wx.gamelive.WxGameAwesome
import com.tencent.wx.gamelive.awesome.bean.AwesomeEventConfig
import com.tencent.wx.gamelive.awesome.bean.AwesomeTestBean
import com.tencent.wx.gamelive.awesome.bean.GameEventTestBean
import com.tencent.wx.gamelive.awesome.bean.WxGameRoundInfo
import com.tencent.wx.gamelive.awesome.cgi.CgiChangeStatus
import com.tencent.wx.gamelive.awesome.cgi.CgiClearRounds
import com.tencent.wx.gamelive.base.WXGameDataCenter
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

object AwesomeSemiAutoTest {
    private val TAG = "WXGameLive.AwesomeSemiAutoTest"

    private val CMD_AUTO_SCORE = "autoScore"
    private val CMD_AUTO_ROUND = "autoRound"
    private val CMD_CLEAR_ROUNDS = "clearRounds"
    private val CMD_AUTO_DELETE_ALL_LOCAL_DATA = "deleteAllLocalData"
    /**
     * Set true when a test starts; JvmStatic lets Java callers read it as a static field.
     */
    @JvmStatic
    var isTesting = false
    /**
     * Queue of playList tasks, consumed from the front by bookNextTask; it is only used while
     * isAutoRoundMode is true.
     */
    private val autoRoundTaskList = ArrayList<AwesomeTestBean>()
    private val autoScoreTaskList = ArrayList<AwesomeTestBean>()
    /**
     * Chooses which queue bookNextTask drains and whether score lookups use roundStatusMap or
     * currentTask.
     */
    private var isAutoRoundMode = false
    /**
     * The autoScore task waiting for a changeScoreAndStatus call; clearAndBook clears it.
     */
    private var currentTask: AwesomeTestBean? = null

    /**
     * Maps each roundId started by an autoRound task to that task, so needIntercepted and
     * changeScoreAndStatus can find its score and status until clearAndBook removes it.
     */
    private val roundStatusMap = HashMap<String, AwesomeTestBean>()

    /**
     * Assigned only in the two start methods; handleTask and toast read them, so they must not run
     * before a test has started.
     */
    private lateinit var context: Context
    private lateinit var handler: Handler
    /**
     * One worker thread keeps startRecording, event recording and stopRecording calls in the order
     * they were queued, even across rounds.
     */
    private val recordThread: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    fun setup(context: Context) {
        // 读取测试配置
        val config = context.getExternalFilesDir(null)
        if (config == null) {
            Log.e(TAG, "setup failed: mContext.getExternalFilesDir(null): null")
            return
        }
        val path = "${config.absolutePath}/awesomeMoment/semiAutoTest.json"
        val configFile = File(path)
        if (!configFile.exists()) {
            Log.w(TAG, "setup failed: semiAutoTest.json not exist")
            return
        }
        // Line breaks are stripped before parsing, including any inside string values.
        val jsonContent = configFile.readText().replace("\r\n", "").replace("\n", "")
        if (jsonContent.isEmpty()) {
            Log.w(TAG, "setup failed: semiAutoTest.json json content is null")
            return
        }
        val testConfig: JSONObject = try {
            JSONObject(jsonContent)
        } catch (e: Exception) {
            Log.e(TAG, "setup failed: semiAutoTest.json json parse error")
            e.printStackTrace()
            return
        }
        // A missing enableTest counts as 0, so the whole test is skipped unless the file turns it
        // on.
        if (testConfig.optInt("enableTest", 0) == 0) {
            Log.w(TAG, "setup failed: semiAutoTest enableTest is 0")
            return
        }
        // 强制录制模式
        if (testConfig.has("forceRecordModel")) {
            WxGameAwesome.forceRecordMode = testConfig.optInt("forceRecordModel", 0)
            // Mode 2 also switches on segment recording in the shared data center.
            if (WxGameAwesome.forceRecordMode == 2) {
                WXGameDataCenter.getInstance().isEnableSegmentRecord = true
            }
        }
        // 测试模式
        if (testConfig.optInt("setTestMode", 0) == 1) {
            WxGameAwesome.isAwesomeAutoTest = true
        }
        if (testConfig.has("segmentPreSec")) {
            // The event config is created on demand so the offset below has something to write
            // into.
            if (WXGameDataCenter.getInstance().eventConfig == null) {
                WXGameDataCenter.getInstance().eventConfig = AwesomeEventConfig()
            }
            WXGameDataCenter.getInstance().eventConfig?.apply {
                // has() was checked, so the -2 default applies only when the value cannot be read
                // as an int.
                defaultRecordPreOffsetSec = testConfig.optInt("segmentPreSec", -2)
            }
        }
        if (testConfig.has("segmentPostSec")) {
            if (WXGameDataCenter.getInstance().eventConfig == null) {
                WXGameDataCenter.getInstance().eventConfig = AwesomeEventConfig()
            }
            WXGameDataCenter.getInstance().eventConfig?.apply {
                defaultRecordPostOffsetSec = testConfig.optInt("segmentPostSec", 2)
            }
        }
        val playList = testConfig.optJSONArray("playList")
        // The number of tasks matches the number of playList entries, and each entry also carries
        // its own event list.
        if (playList != null && playList.length() > 0) {
            // 有 playList 字段代表是模拟对局模式
            for (i in 0..<playList.length()) {
                val item = playList.getJSONObject(i)
                val cmd = item.optString("cmd", "")
                val roundId = item.optString("roundId", "")
                val duration = item.optInt("duration", 0)
                val roundstatus = item.optInt("roundStatus", 0)
                val score = item.optInt("score", 0)
                val nextTaskGapTimeSeconds = item.optInt("nextGapTime", 0)
                val eventList = getEventList(item)
                autoRoundTaskList.add(
                    AwesomeTestBean(
                        cmd,
                        roundId,
                        duration,
                        roundstatus,
                        score,
                        nextTaskGapTimeSeconds,
                        eventList
                    )
                )
            }
        }
        // scoreList is read only when playList produced no tasks, so a file with both runs only
        // the rounds.
        if (autoRoundTaskList.isEmpty()) {
            // 无 playList 时使用 scoreList 模拟单局
            val scoreList = testConfig.optJSONArray("scoreList")
            if (scoreList != null && scoreList.length() > 0) {
                for (i in 0..<scoreList.length()) {
                    val item = scoreList.getJSONObject(i)
                    val cmd = item.optString("cmd", "")
                    val roundId = item.optString("roundId", "")
                    val duration = item.optInt("duration", 0)
                    val roundstatus = item.optInt("roundStatus", 0)
                    val score = item.optInt("score", 0)
                    val nextTaskGapTimeSeconds = item.optInt("nextGapTime", 0)
                    autoScoreTaskList.add(
                        AwesomeTestBean(
                            cmd,
                            roundId,
                            duration,
                            roundstatus,
                            score,
                            nextTaskGapTimeSeconds
                        )
                    )
                }
            }
            if (autoScoreTaskList.isNotEmpty()) {
                startAutoScoreTest(autoScoreTaskList.removeFirst(), context)
            }
        } else {
            // The first task is removed here, and bookNextTask removes each later task just before
            // it runs.
            startAutoRoundTest(autoRoundTaskList.removeFirst(), context)
        }
    }

    /**
     * Converts eventTime from seconds to milliseconds, truncating the fraction: 2.5 becomes 2500.
     * Missing fields fall back to type 1001, empty extInfo, preSec 0 and postSec 2. An absent or
     * empty array gives null.
     */
    private fun getEventList(item: JSONObject): List<GameEventTestBean>? {
        val eventList = if (item.has("eventList")) {
            val eventListJson = item.getJSONArray("eventList")
            if (eventListJson == null || eventListJson.length() <= 0) {
                null
            } else {
                val tempList = ArrayList<GameEventTestBean>()
                for (i in 0..<eventListJson.length()) {
                    val eventItem = eventListJson.getJSONObject(i)
                    tempList.add(
                        GameEventTestBean(
                            eventItem.optInt("eventType", 1001),
                            (eventItem.optDouble("eventTime", 0.0) * 1000).toLong(),
                            eventItem.optString("extInfo", ""),
                            eventItem.optInt("preSec", 0),
                            eventItem.optInt("postSec", 2)
                        )
                    )
                }
                tempList
            }
        } else {
            null
        }
        return eventList
    }

    private fun startAutoScoreTest(task: AwesomeTestBean, context: Context) {
        Log.i(TAG, "startAutoScoreTest")
        this.context = context
        this.handler = Handler(context.mainLooper)
        // The flags are set before the first task, which may book its successor at once.
        this.isTesting = true
        this.isAutoRoundMode = false
        handleTask(task)
    }

    private fun startAutoRoundTest(task: AwesomeTestBean, context: Context) {
        Log.i(TAG, "startAutoRoundTest")
        this.context = context
        this.handler = Handler(context.mainLooper)
        this.isTesting = true
        this.isAutoRoundMode = true
        handleTask(task)
    }

    @Suppress("NewApi")
    private fun handleTask(task: AwesomeTestBean?) {
        if (task == null) {
            return
        }
        // For example, nextGap 3 gives 3000 ms between this task finishing and the next one
        // starting.
        val taskNextGapTime = task.nextGapTimeSeconds * 1000L
        when (task.cmd) {
            CMD_CLEAR_ROUNDS -> {
                // 清理后台对局
                val clearRounds = CgiClearRounds()
                // Both outcomes book the next task, so a failed clear does not halt the queue.
                clearRounds.clearRounds(WXGameDataCenter.getInstance().wxGameUserInfo, WXGameDataCenter.getInstance().isTestEnv, object : CgiClearRounds.CgiClearRoundsCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "清空后台对局成功")
                        bookNextTask(taskNextGapTime)
                    }

                    override fun onFailed(errMsg: String?) {
                        toast("清空后台对局失败")
                        bookNextTask(taskNextGapTime)
                    }

                })
            }
            CMD_AUTO_DELETE_ALL_LOCAL_DATA -> {
                // 删除本地所有回放
                AwesomeRecordManager.getInstance(context).ioThreadPoolExecutor.execute {
                    AwesomeRecordManager.getInstance(context).clearAllVideo()
                }
                bookNextTask(taskNextGapTime)
            }
            CMD_AUTO_ROUND -> {
                // 启动录制
                val roundId = task.roundId ?: return
                if (task.durationSeconds < 1) {
                    Log.e(TAG, "can not auto record because durationSeconds is less than 1s")
                    // The skipped round still uses its time slot: duration 0 with gap 3 books the
                    // next task after 3000 ms.
                    bookNextTask((task.durationSeconds + task.nextGapTimeSeconds) * 1000L)
                    return
                }
                // Registering the round before recording starts means needIntercepted already
                // returns true for it.
                roundStatusMap[roundId] = task
                handler.post {
                    recordThread.execute {
                        // 开始对局
                        WxGameAwesome.startRecording(roundId, true, false)
                        // 发送开始信号
                        WxGameAwesome.recordAwesomeGameEvent(0, "AwesomeSemiAutoTest")
                    }
                }
                // 录制期间的事件录制
                val eventList = task.eventList
                if (!eventList.isNullOrEmpty()) {
                    for (event in eventList) {
                        // Delays are measured from this moment, not from when recording actually
                        // starts. Each event overwrites the global pre and post offsets before it
                        // is recorded, and those values remain in place afterwards.
                        handler.postDelayed ({
                            recordThread.execute {
                                WXGameDataCenter.getInstance().setDefaultRecordPreOffsetSec(event.preSec)
                                WXGameDataCenter.getInstance().setDefaultRecordPostOffsetSec(event.postSec)
                                WxGameAwesome.recordAwesomeGameEvent(event.eventType, event.extInfo)
                            }
                        }, event.eventGlobalTimeMs)
                    }
                }
                // 停止录制
                handler.postDelayed ({
                    recordThread.execute {
                        WxGameAwesome.stopRecording(roundId)
                    }
                    // The next task is booked as soon as the stop is queued. Any new round's start
                    // goes onto the same worker thread behind that stop.
                    bookNextTask(taskNextGapTime)
                }, task.durationSeconds * 1000L)
            }
            CMD_AUTO_SCORE -> {
                // No next task is booked here; the queue waits until changeScoreAndStatus finishes
                // this task.
                currentTask = task
            }
            else -> {}
        }
    }

    /**
     * The task is removed from the queue when the delayed runnable runs, not when it is booked. An
     * empty queue books nothing, which ends the chain.
     */
    private fun bookNextTask(taskNextGapTime: Long) {
        if (isAutoRoundMode) {
            if (autoRoundTaskList.isNotEmpty()) {
                handler.postDelayed({
                    handleTask(autoRoundTaskList.removeFirst())
                }, taskNextGapTime)
            }
        } else {
            if (autoScoreTaskList.isNotEmpty()) {
                handler.postDelayed({
                    handleTask(autoScoreTaskList.removeFirst())
                }, taskNextGapTime)
            }
        }
    }

    @JvmStatic
    fun needIntercepted(roundId: String): Boolean {
        return if (!isTesting) {
            false
        } else {
            if (isAutoRoundMode) {
                roundStatusMap.containsKey(roundId)
            } else {
                val task = currentTask
                if (task == null) {
                    false
                } else {
                    task.cmd == CMD_AUTO_SCORE
                }
            }
        }
    }

    @JvmStatic
    fun changeScoreAndStatus(roundId: String, callback: CgiChangeStatus.CgiChangeStatusCallback) {
        val score = if (isAutoRoundMode) {
            roundStatusMap[roundId]?.score ?: 0
        } else {
            currentTask?.score ?: 0
        }
        val roundStatus = if (isAutoRoundMode) {
            roundStatusMap[roundId]?.roundStatus ?: 0
        } else {
            currentTask?.roundStatus ?: 0
        }
        Log.i("WXGameLive.AwesomeSemiAutoTest", "changeScoreAndStatus score = $score, roundStatus = $roundStatus")
        // 未配置状态时按 1 上报
        val reportStatus = if (roundStatus == 0) {
            1
        } else {
            roundStatus
        }
        val cgiChangeStatus = CgiChangeStatus()
        cgiChangeStatus.changeRoundStatus(WXGameDataCenter.getInstance().wxGameUserInfo, WxGameRoundInfo(roundId, reportStatus, score), object: CgiChangeStatus.CgiChangeStatusCallback {
            override fun onSuccess() {
                // The test state is cleared and advanced before the caller's callback runs, on
                // failure as well as on success.
                clearAndBook(roundId)
                callback.onSuccess()
            }

            override fun onFailed(errMsg: String?) {
                clearAndBook(roundId)
                Log.e("WXGameLive.AwesomeSemiAutoTest", "changeScoreAndStatus onFailed errMsg = $errMsg")
                callback.onFailed(errMsg)
            }
        })
    }
    
    /**
     * Round mode only unregisters the round, because its stop timer has already booked the next
     * task. Score mode reads the gap before clearing currentTask, then books the next score task.
     */
    private fun clearAndBook(roundId: String) {
        if (isAutoRoundMode) {
            roundStatusMap.remove(roundId)
        } else {
            val nextTaskTime = currentTask?.nextGapTimeSeconds?.times(1000L) ?: 0L
            bookNextTask(nextTaskTime)
            currentTask = null
        }
    }

    /**
     * Posting to the main-looper handler lets callbacks show a toast from any thread.
     */
    private fun toast(msg: String) {
        handler.post {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
