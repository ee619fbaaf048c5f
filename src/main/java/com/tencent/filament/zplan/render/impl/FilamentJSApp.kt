/*
 * Wraps a native JavaScript app so that callers can use it before its native library has loaded.
 * Construction asks a proxy to load the library. The load callback creates the native app and
 * marks it as created, and until then every call routed through doTask waits in a lock-guarded
 * queue that is drained in insertion order. The texture view's surface callbacks become queued
 * "onViewportSizeChanged" events and a surface attach. Resume and pause start and stop a vsync
 * scheduler whose ticks dispatch "__vSync" directly to the native app.
 */
package com.tencent.filament.zplan.render.impl

import android.content.Context
import android.view.Surface
import android.view.View
import com.tencent.filament.zplan.business.api.IBusinessScene
import com.tencent.filament.zplan.engine.FilamentNativeJsApp
import com.tencent.filament.zplan.listener.IFilamentRenderListener
import com.tencent.filament.zplan.listener.IJsEventListener
import com.tencent.filament.zplan.render.api.IFilamentJSApp
import com.tencent.filament.zplan.util.vsync.IVSyncListener
import com.tencent.filament.zplan.util.vsync.VSyncScheduler
import com.tencent.filament.zplan.view.FilamentTextureView
import com.tencent.filament.zplanservice.proxy.api.IFilamentLoadSoProxy
import com.tencent.filament.zplanservice.proxy.core.ProxyManager
import com.tencent.filament.zplanservice.proxy.listener.ILoadSoListener
import com.tencent.filament.zplanservice.util.log.FLog
import com.tencent.zplan.zplantracing.ZPlanSpanContext
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FilamentJSApp(
    private val jsBundleUrl: String,
    private val jsBundleFolder: String,
    fps: Int
) : IFilamentJSApp {
    /**
     * Status values held in appStatus. Only CREATE_SUCCESS lets doTask drain the queue, so after
     * CREATE_FAIL the queued tasks are never run.
     */
    companion object {
        private const val TAG_LIFECYCLE = "FilamentJSApp_LifeCycle"
        const val APP_STATUS_CREATING = 0
        const val APP_STATUS_CREATE_SUCCESS = 1
        const val APP_STATUS_CREATE_FAIL = 2
        const val APP_STATUS_DESTROY = 3
        const val TAG = "FilamentJSApp"
    }

    internal var filamentRenderListener: IFilamentRenderListener? = null
    private var filamentView: FilamentTextureView? = null
    internal var jsApp: FilamentNativeJsApp? = null
    private val taskQueue: MutableList<Runnable> = mutableListOf()
    private val appStatus = AtomicInteger(APP_STATUS_CREATING)
    private val lock = ReentrantLock()

    /**
     * Declared before the init block so it is already assigned when init hands it to the proxy.
     * The proxy gets only a WeakReference, so this field is what keeps the listener reachable.
     */
    private val loadSoListener = object : ILoadSoListener {
        override fun onComplete(isSuccess: Boolean, downloadSo: Boolean, errCode: Int, errMsg: String) {
            FLog.i(TAG, "load so. isSuccess: $isSuccess, errCode: $errCode, errMsg: $errMsg")
            // A load that finishes after onDestroy creates nothing, so the destroy task still
            // waiting in the queue never runs either.
            if (appStatus.get() == APP_STATUS_DESTROY) {
                FLog.i(TAG, "app already destroy")
                return
            }
            if (isSuccess) {
                jsApp = FilamentNativeJsApp().apply {
                    createApp(jsBundleUrl, jsBundleFolder)
                }
                // The status is set before draining, so any task queued while the drain runs
                // executes at once through doTask.
                appStatus.set(APP_STATUS_CREATE_SUCCESS)
                evaluateTaskQueue()
            } else {
                appStatus.set(APP_STATUS_CREATE_FAIL)
            }
        }
    }

    /**
     * If no proxy is registered, the listener is never called, so the status stays CREATING and
     * queued calls never run.
     */
    init {
        val loadSoProxy = ProxyManager.get(IFilamentLoadSoProxy::class.java)
        if (loadSoProxy == null) {
            FLog.e(TAG, "loadSoProxy is null")
        }
        loadSoProxy?.loadSo(WeakReference(loadSoListener))
    }

    /**
     * Built after init because Kotlin runs initializers in declaration order. The inline Executor
     * runs each tick on the submitting thread. Ticks skip the queue, so before creation jsApp is
     * null and they do nothing.
     */
    private val vSyncScheduler = VSyncScheduler(object : IVSyncListener{
        override fun onVSync(totalTime: Long, frameTime: Long) {
            jsApp?.dispatch("__vSync", null)
        }
    },
    fps,
    Executor { it.run() })

    override fun getScene(): IBusinessScene? {
        return super.getScene()
    }

    override fun startWithEntry(entry: String) {
        doTask("startWithEntry") {
            jsApp?.startWithEntry(entry)
        }
    }

    override fun dispatch(event: String, data: String?, zplanSpanContext: ZPlanSpanContext?) {
        doTask("dispatch") {
            jsApp?.dispatch(event, data)
        }
    }

    override fun addEventListener(type: String, listener: IJsEventListener) {
        doTask("addEventListener") {
            jsApp?.addEventListener(type, listener)
        }
    }

    override fun removeEventListener(type: String, listener: IJsEventListener) {
        doTask("removeEventListener") {
            jsApp?.removeEventListener(type, listener)
        }
    }

    /**
     * Unlike the other listener calls, this one is not queued, so it acts only once jsApp exists.
     */
    override fun removeEventListener(type: String) {
        jsApp?.removeEventListener(type)
    }

    override fun getView(context: Context, enableTouch: Boolean?): View {
        FLog.i(TAG_LIFECYCLE, "getView: $context")
        // The view is created once and reused, but each call installs a new render listener on it.
        if (filamentView == null) {
            val filamentTextureParam =
                FilamentTextureView.FilamentTextureParam(context, enableTouch = enableTouch)
            filamentView = FilamentTextureView(filamentTextureParam)
        }
        filamentView?.setFilamentRenderListener(object : IFilamentRenderListener {
            override fun onSurfaceCreate(surface: Surface, width: Int, height: Int) {
                super.onSurfaceCreate(surface, width, height)
                // The size event is queued ahead of the attach, so the script sees e.g.
                // {"width":1080,"height":1920} before the surface is bound. The forwarding to
                // filamentRenderListener below is not queued and happens at once.
                doTask("onSurfaceCreate") {
                    val json = JSONObject()
                    json.put("width", width)
                    json.put("height", height)
                    jsApp?.dispatch("onViewportSizeChanged", json.toString())
                    jsApp?.attach(surface)
                }
                filamentRenderListener?.onSurfaceCreate(surface, width, height)
            }

            override fun onSurfaceChanged(surface: Surface, width: Int, height: Int) {
                super.onSurfaceChanged(surface, width, height)
                doTask("onSurfaceChanged") {
                    val json = JSONObject()
                    json.put("width", width)
                    json.put("height", height)
                    jsApp?.dispatch("onViewportSizeChanged", json.toString())
                }
                filamentRenderListener?.onSurfaceChanged(surface, width, height)
            }

            override fun onSurfaceDestroyed(surface: Surface) {
                super.onSurfaceDestroyed(surface)
                filamentRenderListener?.onSurfaceDestroyed(surface)
            }
        })
        return filamentView!!
    }

    /**
     * Not queued, so before the native app is created this does nothing.
     */
    override fun attachSurface(surface: Surface) {
        jsApp?.attach(surface)
    }

    override fun setFilamentRenderListener(listener: IFilamentRenderListener?) {
        FLog.i("FilamentNativeRender", "setFilamentRenderListener: $listener")
        filamentRenderListener = listener
    }

    override fun onResume() {
        FLog.i(TAG_LIFECYCLE, "onResume")
        // 开启VSync
        vSyncScheduler.startScheduleVSync()
    }

    override fun onPause() {
        FLog.i(TAG_LIFECYCLE, "onPause")
        vSyncScheduler.stopScheduleVSync()
    }

    override fun onDestroy() {
        FLog.i(TAG_LIFECYCLE, "onDestroy")
        vSyncScheduler.stopScheduleVSync()
        // The task is queued while the status is still unchanged. If the app was created, it runs
        // immediately inside doTask; otherwise it stays queued.
        doTask("onDestroy") {
            jsApp?.destroy()
            jsApp = null
        }
        filamentView?.destroySurface()
        filamentView = null
        appStatus.set(APP_STATUS_DESTROY)
    }

    override fun onFinish() {
        FLog.i(TAG_LIFECYCLE, "onFinish")
    }

    /**
     * Always enqueues first and drains only once creation has succeeded, so earlier calls keep
     * their order and later run from the load callback.
     */
    internal fun doTask(function: String, task: () -> Unit) {
        lock.withLock {
            taskQueue.add(Runnable {
                FLog.i(TAG, "$function run.")
                task.invoke()
            })
        }

        if (appStatus.get() == APP_STATUS_CREATE_SUCCESS) {
            evaluateTaskQueue()
        }
    }

    private fun evaluateTaskQueue() {
        // The queue is copied and cleared under the lock but run outside it, so tasks never run
        // while holding the lock, and any doTask they call adds to the emptied queue.
        val tasks = lock.withLock {
            val list = taskQueue.toList()
            taskQueue.clear()
            list
        }
        tasks.forEach {
            it.run()
        }
    }
}
