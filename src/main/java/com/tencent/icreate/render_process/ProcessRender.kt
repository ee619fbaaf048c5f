/*
 * Runs an export in a separate bound service and relays its results back to the caller's
 * callbacks. export sets the enable flag and binds to RenderService. On connection, a Binder
 * listener is registered that forwards error, progress and success, and the export starts on a
 * background thread unless it has been cancelled. The final error or success unbinds the service,
 * while progress leaves it bound.
 */
package com.tencent.icreate.render_process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate.render_process.core.RenderService
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.videocut.utils.thread.ThreadUtils

internal class ProcessRender {

    /**
     * startTask creates a new connection each time; disconnect unbinds whichever one is current.
     */
    private var connection: ServiceConnection? = null
    /**
     * Set in onServiceConnected and cleared only in onServiceDisconnected, so disconnect unbinds
     * only while this flag says the service is bound.
     */
    private var connected = false
    private var iRenderProxy: IRenderProxy? = null
    private var enableExport: Boolean = false

    fun export(
        context: Context,
        licence: Licence,
        renderData: RenderData,
        onExportFailed: (msg: String?) -> Unit,
        onExportProgress: (status: Int, progress: Float) -> Unit,
        onExportSuccess: (videoPath: String, coverPath: String) -> Unit
    ) {
        // The flag must be set before binding, because onServiceConnected reads it to decide
        // whether to start.
        enableExport = true
        startTask(context, licence, renderData, onExportFailed, onExportProgress, onExportSuccess)
    }

    /**
     * A cancel before the service connects keeps the export from starting; after, it is passed on.
     */
    fun cancelExport() {
        enableExport = false
        iRenderProxy?.cancelExport()
    }

    private fun startTask(
        context: Context,
        licence: Licence,
        renderData: RenderData,
        onExportFailed: (String?) -> Unit,
        onExportProgress: (Int, Float) -> Unit,
        onExportSuccess: (String, String) -> Unit
    ) {
        connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
                Log.d(TAG, "HighlightService onServiceConnected.")
                connected = true

                // Wraps the received binder in the IRenderProxy interface so remote calls can be
                // made through it.
                val mRenderProxy = IRenderProxy.Stub.asInterface(iBinder)
                val listener = object : IRenderListener.Stub() {
                    override fun onError(msg: String?) {
                        onExportFailed.invoke(msg)
                        // Error and success both end the export, so each one unbinds the service
                        // after notifying the caller.
                        disconnect(context)
                    }

                    override fun onProgress(status: Int, progress: Float) {
                        onExportProgress.invoke(status, progress)
                    }

                    override fun onSuccesss(videoPath: String, coverPath: String) {
                        onExportSuccess.invoke(videoPath, coverPath)
                        disconnect(context)
                    }
                }
                // The listener is registered before the export starts, so no event from the
                // service is missed.
                mRenderProxy.setGenerateListener(listener)

                if (enableExport) {
                    // onServiceConnected is delivered on the main thread, so the remote export
                    // call is made from a background thread instead.
                    ThreadUtils.runInBackground {
                        mRenderProxy.export(renderData, licence)
                    }
                } else {
                    Log.i("RenderService", "icreate cancel export")
                }
                // Stored only after the export has been started, so cancelExport can reach the
                // service only from this point on.
                iRenderProxy = mRenderProxy
            }

            override fun onServiceDisconnected(componentName: ComponentName?) {
                Log.d(TAG, "HighlightService onServiceDisconnected.")
                connected = false
            }
        }
        connect(context)
    }


    private fun connect(context: Context) {
        val intent = Intent(context, RenderService::class.java)
        connection?.let {
            Log.d(TAG, "Start to connect HighlightService.")
            // BIND_AUTO_CREATE creates the service if it is not running; the result of bindService
            // is not checked.
            context.bindService(intent, it, Context.BIND_AUTO_CREATE)
        }
    }

    internal fun disconnect(context: Context) {
        if (connected) {
            connection?.let {
                context.unbindService(it)
                Log.d(TAG, "has unbindService.")
            }
        }
    }

    companion object {
        private const val TAG = "ProcessRender"
    }

}
