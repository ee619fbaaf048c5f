/*
 * Serves export requests that arrive through a binder. Each request first makes sure the SDK is
 * initialised with the given licence, then hands the render data to the exporter and passes its
 * errors, progress and results on to one registered listener. The listener is stored on the
 * service and fetched again at each step, not kept by the binder.
 */
package com.tencent.icreate.render_process.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.tencent.icreate.render.model.RenderData
import com.tencent.icreate.render_process.IRenderListener
import com.tencent.icreate.render_process.IRenderProxy
import com.tencent.icreate.render_register.entity.Licence

class RenderService : Service() {
    companion object {
        private const val TAG = "HighlightService"
    }

    /**
     * Every binder this service returns writes to and reads from this one field.
     */
    private var generateListener: IRenderListener? = null

    override fun onBind(intent: Intent?): IBinder {
        Log.d(TAG, "HighlightService onBind....")
        return HighlightBinder(this)
    }

    private class HighlightBinder(val service: RenderService) : IRenderProxy.Stub() {

        override fun setGenerateListener(listener: IRenderListener?) {
            service.generateListener = listener
        }

        override fun export(renderData: RenderData, licence: Licence) {
            // Turned back on for each request, because cancelExport sets it to false.
            ExporterHelper.enableExport = true
            val listener = getRenderListener()
            // Progress 0 in the LIGHT stage is sent before initialisation, which may include a
            // download.
            listener?.onProgress(RenderStatus.LIGHT.status, 0.0f)
            InitHelper.initSDK(service, licence, object : InitHelper.InitListener {
                override fun onSuccess() {
                    Log.d(TAG, "SDKInitHelper onSuccess.")
                    realExport(renderData)
                }

                override fun onFailed(msg: String) {
                    Log.e(TAG, "SDKInitHelper onFailed, msg:$msg")
                    val listener = getRenderListener()
                    listener?.onError("Light sdk init error.")
                }

            })
        }

        override fun cancelExport() {
            ExporterHelper.enableExport = false
            ExporterHelper.cancelExport()
        }

        private fun realExport(renderData: RenderData) {
            // The listener is captured once here, so one set during this export does not receive
            // this export's events.
            val listener = getRenderListener()
            ExporterHelper.export(renderData, {
                listener?.onError(it ?: "Export failed with Unknown reason")
            }, { status, progress ->
                listener?.onProgress(status, progress)
            }, { video, cover ->
                listener?.onSuccesss(video, cover)
            })
        }

        private fun getRenderListener(): IRenderListener? {
            return service.generateListener
        }
    }
}
