/*
 * Hosts a 3D avatar render on a dedicated viewer HandlerThread and connects it to an Android
 * TextureView. Caller commands go through doOnViewerThread, which posts them to the viewer handler
 * or, while the FilamentViewer is not yet built, parks them in viewerWaitList. A VSyncScheduler
 * ticks at fps and its executor posts onDrawFrame onto that same thread, where the wait list is
 * drained, animations advance and a frame is rendered. The atomic flags link reloadAvatar,
 * recordFrame and the frame loop so that a reload listener hears success once. The constructor
 * starts the thread, the scheduler and viewer creation, onResume starts vsync, onPause stops it,
 * onDestroy frees the viewer on the viewer thread and the view on the UI thread, and onFinish
 * quits the thread.
 */
package com.tencent.filament.zplan.render.impl

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import com.tencent.filament.zplan.IAnimationListener
import com.tencent.filament.zplan.IFilamentNativeRender
import com.tencent.filament.zplan.IRecordFrame
import com.tencent.filament.zplan.ReloadAvatarListener
import com.tencent.filament.zplan.animation.FilamentAnimation
import com.tencent.filament.zplan.business.api.IBusinessScene
import com.tencent.filament.zplan.data.ZPlanPinchFaceModel
import com.tencent.filament.zplan.engine.FilamentViewer
import com.tencent.filament.zplan.listener.IFilamentRenderListener
import com.tencent.filament.zplan.statistic.Step
import com.tencent.filament.zplan.util.vsync.IVSyncListener
import com.tencent.filament.zplan.util.vsync.VSyncScheduler
import com.tencent.filament.zplan.view.FilamentTextureView
import com.tencent.filament.zplan.view.controller.FilamentTouchController
import com.tencent.filament.zplan.view.event.TouchEvent
import com.tencent.filament.zplanservice.util.log.FLog
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * filamatPath is handed to the FilamentViewer constructor; fps drives both the vsync rate and the
 * frame-count math in onDrawFrame and doTask.
 */
class FilamentNativeRender(val filamatPath: String, val fps: Int = 15) : IFilamentNativeRender,
    FilamentTouchController.ITouchReceiver {

    companion object {
        const val TAG = "FilamentNativeRender"
        private const val TAG_LIFECYCLE = "FilamentNativeRender_LifeCycle"

        private const val VIEWER_THREAD_NAME = "filament_viewer_thread"

        private const val RELOAD_AVATAR = "reloadAvatar"
    }

    private var filamentView: FilamentTextureView? = null

    /**
     * Lazy, so every getView call attaches the same listener instance.
     */
    private val onTouchListener by lazy {
        OnTouchListenerImpl(this)
    }

    /**
     * Delegates to whatever touch controller exists at event time; with none it returns false and
     * the event is not consumed.
     */
    private class OnTouchListenerImpl(private val render: FilamentNativeRender): View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return render.filamentTouchController?.onTouch(v, event) ?: false
        }
    }

    private val uiHandler = Handler(Looper.getMainLooper())

    private class UiThreadTask(val runnable: Runnable) : Runnable {
        override fun run() {
            runnable.run()
        }
    }

    /**
     * The thread and handler are read and written under viewerHandlerLock; viewerWaitList uses its
     * own monitor instead.
     */
    private var viewerHandlerThread: HandlerThread? = null
    private var viewerHandler: Handler? = null
    private var viewerHandlerLock = ReentrantLock()
    private val viewerWaitList = mutableListOf<Runnable>()

    /**
     * Created in initViewer's posted task and destroyed in onDestroy's task, so it changes only on
     * the viewer thread.
     */
    private var filamentViewer: FilamentViewer? = null
    private var animationListener: IAnimationListener? = null
    /**
     * Both maps are keyed by animation ID, and their arrays grow with each loadAnimation call for
     * that ID; isFemale, set by the last loadAnimation, picks the map onDrawFrame reads.
     */
    private var maleAnimationMap = HashMap<Int, Array<FilamentAnimation>>()
    private var femaleAnimation = HashMap<Int, Array<FilamentAnimation>>()
    private var isFemale = false
    /**
     * Remembers every slot that got a texture so cleanAvatar can reset each one.
     */
    private val makeupSet = mutableSetOf<String>()

    private var filamentRenderListener: IFilamentRenderListener? = null
    private var reloadAvatarListener: ReloadAvatarListener? = null
    /**
     * Starts at 3 frames, is overwritten by reloadAvatar's argument and can then only be raised by
     * doTask.
     */
    private var reloadAvatarDelayFrame = 3
    private var reloadAvatarRenderTime = 0L
    /**
     * destroy stops new tasks; needRecordFrame asks for a recorded render; useRecordCallback marks
     * a recordFrame callback as pending; hasReloadAvatar is set once the reload task body has run.
     */
    private var destroy = AtomicBoolean(false)
    private var needRecordFrame = AtomicBoolean(false)
    private var useRecordCallback = AtomicBoolean(false)
    private var hasReloadAvatar = AtomicBoolean(false)

    private var renderSurface: Surface? = null
    private var filamentTouchController: FilamentTouchController? = null

    private var vSyncListener: IVSyncListener? = null
    private var vSyncScheduler: VSyncScheduler? = null

    /**
     * Timing per task name; a repeated name overwrites its entry, and the whole map is handed to
     * the reload listener.
     */
    private val startupSteps = mutableMapOf<String, Step>()

    /**
     * The thread must come first, because initViewer posts to its handler and the scheduler's
     * executor posts there too.
     */
    init {
        initViewerThread()
        initVsyncScheduler()
        initViewer()
    }

    override fun getScene(): IBusinessScene? {
        return super.getScene()
    }

    /**
     * Idempotent; the Handler is bound to the thread's looper only after start().
     */
    private fun initViewerThread() {
        viewerHandlerLock.withLock {
            if (viewerHandlerThread == null) {
                FLog.i(TAG, "initViewerThread")
                viewerHandlerThread = HandlerThread(VIEWER_THREAD_NAME).apply {
                    start()
                    FLog.i(TAG, "initViewerThread  threadId: $threadId")
                    viewerHandler = Handler(looper)
                }
            }
        }
    }

    /**
     * quitSafely lets messages already due still run before the looper stops; clearing the field
     * lets initViewerThread build a fresh thread.
     */
    private fun finishViewerThread() {
        viewerHandlerLock.withLock {
            viewerHandlerThread?.run {
                FLog.i(TAG, "finishViewerThread  threadId: $threadId")
                quitSafely()
                FLog.i(TAG, "finishViewerThread quitSafely end.")
                viewerHandlerThread = null
            }
        }
    }

    /**
     * The viewer is built on the viewer thread. The touch controller is made here only if the view
     * already exists; otherwise getView's initTouch task creates it.
     */
    private fun initViewer() {
        viewerHandlerLock.withLock {
            if (viewerHandler == null) {
                initViewerThread()
            }
            viewerHandler?.post {
                if (filamentViewer == null) {
                    FLog.i(TAG, "initViewer")
                    filamentViewer = FilamentViewer(filamatPath)
                    filamentViewer?.loadSpotLight()
                    filamentViewer?.loadSun()
                    filamentView?.let {
                        if (filamentTouchController == null) {
                            filamentTouchController = FilamentTouchController(it.context, this@FilamentNativeRender)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each vsync tick calls onDrawFrame, and the executor posts that work to the viewer handler
     * under the lock. Null commands, and commands arriving while no handler exists, are dropped.
     */
    private fun initVsyncScheduler() {
        if (vSyncListener == null || vSyncScheduler == null) {
            FLog.i(TAG, "initVsyncScheduler")
            vSyncListener = object : IVSyncListener {
                override fun onVSync(totalTime: Long, frameTime: Long) {
                    onDrawFrame(frameTime)
                }
            }

            val executor = object : Executor {
                override fun execute(command: Runnable?) {
                    if (command != null) {
                        viewerHandlerLock.withLock {
                            viewerHandler?.post(command)
                        }
                    }
                }
            }

            vSyncScheduler = VSyncScheduler(vSyncListener!!, fps.toFloat(), executor)
        }
    }

    /**
     * Runs on the viewer thread once per scheduled frame, and runs queued tasks before any render.
     */
    private fun onDrawFrame(frameTimeNanos: Long) {
        evaluateViewerWaitList()
        // Rendering waits for both a viewer and a valid surface, but the wait list above is still
        // drained on every tick.
        if (filamentViewer == null || renderSurface?.isValid != true) {
            return
        }
        // playAnimation gives (animation ID, time, looping) or null. doAnimation ends true only
        // when at least one looping animation with a non-null path was played.
        val doAnimation = animationListener?.playAnimation(frameTimeNanos)?.let {
            val animation = it.first
            val animationTime = it.second
            val looper = it.third

            val animations = if (isFemale) femaleAnimation[animation] else maleAnimationMap[animation]
            var isPlay = false
            animations?.let {
                for (ani in animations) {
                    if (looper) {
                        ani.path?.let { path ->
                            filamentViewer?.playAnimation(path, animationTime)
                            isPlay = true
                        }
                    } else {
                        // The time is scaled by each clip's duration, e.g. duration 2 with
                        // animationTime 0.5 plays at 1.
                        ani.path?.let { path ->
                            filamentViewer?.playAnimation(
                                path,
                                ani.duration * animationTime
                            )
                        }
                    }
                }
            }
            isPlay
        } ?: false

        // A frame is recorded only if a record was requested, this frame was animated and the
        // reload task has finished.
        val fromUiRecord = useRecordCallback.get()
        val waitForRecord = doAnimation && hasReloadAvatar.get()
        val needRecord = needRecordFrame.get() && waitForRecord
        val renderSuccess = filamentViewer?.render(needRecord) ?: false

        if (needRecord) {
            FLog.i(TAG, "needRecord, renderSuccess: $renderSuccess")
        }

        // A successful recorded render clears the request; otherwise, with no record callback
        // pending, the reload listener is paid out after the delay.
        if (renderSuccess && needRecord) {
            FLog.i(TAG, "has record")
            needRecordFrame.set(false)
        } else if (!fromUiRecord && waitForRecord && reloadAvatarListener != null) {
            // 延后 reloadAvatarDelayFrame 帧后返回
            val delayTime = TimeUnit.MILLISECONDS.toNanos(1000L / fps * reloadAvatarDelayFrame)
            FLog.i(TAG, "reloadAvatarListener $frameTimeNanos, $reloadAvatarRenderTime, diffTime: $delayTime")
            // Example: fps 15 and 3 frames gives 1000/15 = 66 (integer division), times 3 = 198
            // ms, so success fires on the first frame more than 198,000,000 ns after the reload
            // rendered.
            if (frameTimeNanos - reloadAvatarRenderTime > delayTime) {
                // The wait from reload render to this frame is stored as delayFrame, and nulling
                // the listener makes success fire only once.
                val step = Step()
                step.startTime = TimeUnit.NANOSECONDS.toMillis(reloadAvatarRenderTime)
                step.endTime = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos)
                startupSteps["delayFrame"] = step
                FLog.i(TAG, "reloadAvatarListener?.success(), delayFrame:$step")
                reloadAvatarListener?.success(startupSteps)
                reloadAvatarListener = null
            }
        }

    }

    /**
     * Runs inline when already on the main looper; otherwise the work is posted to the main
     * handler.
     */
    private fun doOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            uiHandler.post(UiThreadTask(runnable))
        }
    }

    /**
     * Once destroy is set, calls are ignored. With a viewer, the task is posted after draining
     * earlier queued work so order holds; without one, it waits in viewerWaitList for the next
     * drain.
     */
    private fun doOnViewerThread(name: String, body: () -> Unit) {
        if (destroy.get()) {
            return
        }
        if (filamentViewer != null) {
            viewerHandlerLock.withLock {
                viewerHandler?.post {
                    evaluateViewerWaitList()
                    doTask(name, body)
                }
            }
        } else {
            addToWaitList { doTask(name, body) }
        }
    }

    /**
     * Times body into startupSteps under name; the reload task also sets the state onDrawFrame
     * uses to delay the success callback.
     */
    private fun doTask(name: String, body: () -> Unit) {
        val step = Step()
        step.startTime = Step.currentTimeMillis
        body()
        step.endTime = Step.currentTimeMillis
        FLog.i(TAG, "doTask: $name $step, threadId: ${Thread.currentThread().id}")
        startupSteps[name] = step

        // 记忆换装渲染时间
        if (RELOAD_AVATAR == name) {
            hasReloadAvatar.set(true)
            reloadAvatarRenderTime = System.nanoTime()
            // Converts the reload's cost into frames: a timeCost of 200 at fps 15 gives 200 /
            // 66.67 = 3, and the delay keeps the larger of that and the current value.
            val delay = Math.round(step.timeCost / (1000.0 / fps)).toInt()
            reloadAvatarDelayFrame = Math.max(delay, reloadAvatarDelayFrame)
            FLog.i(
                TAG,
                "doTask: $name, reloadAvatarRenderTime: $reloadAvatarRenderTime, delay: $delay, reloadAvatarDelayFrame: $reloadAvatarDelayFrame"
            )
        }
    }

    /**
     * Guarded by the list's monitor because callers on any thread may add while the viewer thread
     * drains.
     */
    private fun addToWaitList(task: Runnable) {
        synchronized(viewerWaitList) {
            viewerWaitList.add(task)
        }
    }

    /**
     * Does nothing until a viewer exists. Tasks run on a snapshot taken under the lock and
     * cleared, so a task that queues more work adds to the fresh list for the next drain.
     */
    fun evaluateViewerWaitList() {
        if (filamentViewer == null) {
            FLog.e(TAG, "evaluateViewerWaitList, return")
            return
        }
        val list: MutableList<Runnable> = mutableListOf()
        synchronized(viewerWaitList) {
            list.addAll(viewerWaitList)
            viewerWaitList.clear()
        }
        val total = list.size
        if (total == 0) {
            return
        }
        FLog.i(TAG, "evaluateViewerWaitList, total:$total")
        for (waitTask in list) {
            waitTask.run()
        }
    }

    /**
     * The view is built once, but its render listener is replaced on each call. Setting
     * renderSurface in the create task is what lets onDrawFrame start rendering.
     */
    override fun getView(context: Context, enableTouch: Boolean?): View {
        FLog.i(TAG_LIFECYCLE, "getView: $context")
        if (filamentView == null) {
            val params = FilamentTextureView.FilamentTextureParam(context, enableTouch = enableTouch)
            filamentView = FilamentTextureView(params)
        }
        filamentView?.setFilamentRenderListener(object : IFilamentRenderListener {
            override fun onSurfaceCreate(surface: Surface, width: Int, height: Int) {
                super.onSurfaceCreate(surface, width, height)
                doOnViewerThread("onSurfaceCreate") {
                    filamentViewer?.createSwapChain(surface)
                    filamentViewer?.updateViewport(width, height)
                    renderSurface = surface
                }
                // The outer listener hears about the surface at once, likely before the posted
                // swap-chain task has run.
                filamentRenderListener?.onSurfaceCreate(surface, width, height)
            }

            override fun onSurfaceChanged(surface: Surface, width: Int, height: Int) {
                super.onSurfaceChanged(surface, width, height)
                doOnViewerThread("onSurfaceChanged") {
                    filamentViewer?.updateViewport(width, height)
                }
                filamentRenderListener?.onSurfaceChanged(surface, width, height)
            }

            override fun onSurfaceDestroyed(surface: Surface) {
                super.onSurfaceDestroyed(surface)
                filamentRenderListener?.onSurfaceDestroyed(surface)
            }
        })

        // Runs on the viewer thread so it sees the viewer; the controller is replaced only when a
        // viewer exists.
        doOnViewerThread("initTouch") {
            if (filamentViewer != null) {
                filamentTouchController = FilamentTouchController(context, this@FilamentNativeRender)
            }
            filamentView?.setOnTouchListener(onTouchListener)
        }

        return filamentView!!
    }

    override fun setFilamentRenderListener(listener: IFilamentRenderListener?) {
        FLog.i(TAG, "setFilamentRenderListener: $listener")
        filamentRenderListener = listener
    }

    /**
     * Clears destroy and re-runs the idempotent init steps; vsync start is posted to the main
     * thread.
     */
    override fun onResume() {
        FLog.i(TAG_LIFECYCLE, "onResume")
        destroy.set(false)
        initViewerThread()
        initVsyncScheduler()
        initViewer()
        uiHandler.post {
            FLog.i(TAG_LIFECYCLE, "onResume startScheduleVSync")
            vSyncScheduler?.startScheduleVSync()
        }
    }

    /**
     * Only vsync stops; the viewer, the thread and queued tasks stay in place.
     */
    override fun onPause() {
        FLog.i(TAG_LIFECYCLE, "onPause")
        uiHandler.post {
            FLog.i(TAG_LIFECYCLE, "onPause stopScheduleVSync")
            vSyncScheduler?.stopScheduleVSync()
        }
    }

    /**
     * Viewer resources are freed on the viewer thread and the view on the UI thread. destroy is
     * set inside the posted task, so tasks submitted before it runs still go through.
     */
    override fun onDestroy() {
        FLog.i(TAG_LIFECYCLE, "onDestroy")
        doOnViewerThread("onDestroy") {
            destroy.set(true)
            hasReloadAvatar.set(false)
            filamentViewer?.destroy()
            filamentViewer = null
            renderSurface = null
            filamentTouchController = null
        }

        // The view is detached from its parent before its surface is destroyed and the reference
        // dropped.
        doOnUiThread {
            FLog.i(TAG_LIFECYCLE, "onDestroy stopScheduleVSync")
            vSyncScheduler?.stopScheduleVSync()
            val parent = filamentView?.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(filamentView)
                FLog.i(TAG_LIFECYCLE, "onDestroy removeView")
            }
            filamentView?.destroySurface()
            filamentView = null
        }
    }

    /**
     * The thread is quit on the UI thread, after the posted onDestroy work, through quitSafely.
     */
    override fun onFinish() {
        FLog.i(TAG_LIFECYCLE, "onFinish")
        doOnUiThread {
            finishViewerThread()
        }
    }

    /**
     * Sets both flags, so the next animated frame after a reload renders with recording, and the
     * delayed-success branch is skipped until the callback clears useRecordCallback.
     */
    override fun recordFrame(listener: IRecordFrame) {
        doOnViewerThread("recordFrame") {
            needRecordFrame.set(true)
            useRecordCallback.set(true)
            val recordStep = Step()
            recordStep.startTime = Step.currentTimeMillis
            filamentViewer?.recordFrame(object : IRecordFrame {
                override fun onRecordFrame(pixels: ByteArray, width: Int, height: Int) {
                    recordStep.endTime = Step.currentTimeMillis
                    FLog.i(
                        TAG,
                        "onRecordFrame pixels: ${pixels?.size}, $width, $height, $recordStep"
                    )
                    startupSteps["recordFrame"] = recordStep
                    // A pending reload listener is paid out here with the recordFrame step, then
                    // cleared so the frame loop cannot fire it again.
                    reloadAvatarListener?.success(startupSteps)
                    reloadAvatarListener = null

                    listener.onRecordFrame(pixels, width, height)
                    useRecordCallback.set(false)
                }
            })
        }
    }

    override fun updateAvatar(resourcePathMap: HashMap<String, String>) {
        doOnViewerThread("updateAvatar") {
            filamentViewer?.updateAvatar(resourcePathMap)
        }
    }

    /**
     * hasReloadAvatar is cleared first so no frame counts as post-reload until doTask sets it
     * again after this body returns.
     */
    override fun reloadAvatar(listener: ReloadAvatarListener, delayFrame: Int) {
        doOnViewerThread(RELOAD_AVATAR) {
            FLog.i(TAG, "reloadAvatar start")
            hasReloadAvatar.set(false)
            reloadAvatarListener = listener
            reloadAvatarDelayFrame = delayFrame
            filamentViewer?.reloadAvatar()
            FLog.i(TAG, "reloadAvatar end")
        }
    }

    /**
     * Resets every slot remembered in makeupSet to null textures, then forgets them.
     */
    override fun cleanAvatar() {
        doOnViewerThread("cleanAvatar") {
            filamentViewer?.cleanAvatar()
            for (slotName in makeupSet) {
                filamentViewer?.updateMakeupSlotTexture(slotName, null, null)
            }
            makeupSet.clear()
        }
    }

    override fun loadLight(iblPath: String) {
        doOnViewerThread("loadLight") {
            filamentViewer?.loadLight(iblPath)
        }
    }

    override fun applyPinchFace() {
        doOnViewerThread("applyPinchFace") {
            filamentViewer?.applyPinchFace()
        }
    }

    override fun loadPinchFaceConfig(
        pinchFaceConfigPath: String,
        pinchFaceModels: Array<ZPlanPinchFaceModel>,
        itemIdArray: Array<String>,
        isFemale: Boolean
    ) {
        doOnViewerThread("loadPinchFaceConfig") {
            filamentViewer?.loadPinchFaceConfig(
                pinchFaceConfigPath,
                pinchFaceModels,
                itemIdArray,
                isFemale
            )
        }
    }

    /**
     * The slot is recorded so a later cleanAvatar resets it.
     */
    override fun updateMakeupSlotTexture(
        slotName: String,
        textureAbsPath: String,
        jsonAbsPath: String
    ) {
        doOnViewerThread("updateMakeupSlotTexture") {
            makeupSet.add(slotName)
            filamentViewer?.updateMakeupSlotTexture(
                slotName,
                textureAbsPath,
                jsonAbsPath
            )
        }
    }

    /**
     * The slot is recorded here too, for cleanAvatar.
     */
    override fun updateMakeupSlotTextureWithOffset(
        slotName: String,
        textureAbsPath: String,
        offset: FloatArray
    ) {
        doOnViewerThread("updateMakeupSlotTextureWithOffset") {
            makeupSet.add(slotName)
            filamentViewer?.updateMakeupSlotTextureWithOffset(
                slotName,
                textureAbsPath,
                offset
            )
        }
    }

    override fun loadLut(lutPath: String) {
        doOnViewerThread("loadLut") {
            filamentViewer?.loadLut(lutPath)
        }
    }

    override fun loadPhysic(physicPath: String) {
        doOnViewerThread("loadPhysic") {
            filamentViewer?.loadPhysic(physicPath)
        }
    }

    override fun updateMakeupSlotColor(slotName: String, r: Int, g: Int, b: Int, a: Int) {
        doOnViewerThread("updateMakeupSlotColor") {
            filamentViewer?.updateMakeupSlotColor(slotName, r, g, b, a)
        }
    }

    /**
     * Set directly on the calling thread, not through the viewer thread; onDrawFrame reads it
     * every tick.
     */
    override fun setAnimationListener(listener: IAnimationListener) {
        this.animationListener = listener
    }

    /**
     * Loaded clips are appended to any array already under animationID; isFemale changes even when
     * loading returned null.
     */
    override fun loadAnimation(animationGltfPath: String, animationID: Int, isFemale: Boolean) {
        doOnViewerThread("loadAnimation") {
            val animations = filamentViewer?.loadAnimation(animationGltfPath)
            if (animations != null) {
                if (isFemale) {
                    val exist = femaleAnimation[animationID]
                    femaleAnimation[animationID] = if (exist != null) {
                        exist.plus(animations)
                    } else {
                        animations
                    }
                } else {
                    val exist = maleAnimationMap[animationID]
                    maleAnimationMap[animationID] = if (exist != null) {
                        exist.plus(animations)
                    } else {
                        animations
                    }
                }
            }
            this.isFemale = isFemale
        }
    }

    /**
     * Posted straight to the handler, bypassing the wait list and the destroy check; the event is
     * dropped if no viewer exists when it runs.
     */
    override fun doReceiveTouchEvent(event: TouchEvent) {
        viewerHandlerLock.withLock {
            viewerHandler?.post {
                filamentViewer?.receiveTouchEvent(event)
            }
        }
    }
}
