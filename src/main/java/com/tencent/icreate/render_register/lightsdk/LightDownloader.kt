/*
 * Downloads the light assets archive for the current ABI and reports the outcome through
 * callbacks. The public download shows the loading panel when the config asks for it, sends
 * progress to it, and dismisses it before calling onFailed or onSuccess. The private overload
 * picks the file name, target directory and URL. requestForLightSDK then turns DownloadManager's
 * handler into plain lambdas. On success the callback receives the assets directory, not the
 * archive path.
 */
package com.tencent.icreate.render_register.lightsdk

import android.content.Context
import com.tencent.icreate.download.DownLoadHandler
import com.tencent.icreate.download.DownloadEntity
import com.tencent.icreate.download.DownloadManager
import com.tencent.icreate.render_register.ICreateRegister
import com.tencent.icreate.render_register.entity.LightURLConfig

class LightDownloader {
    /**
     * onFailed receives only the throwable's message, so it is null when the failure came without
     * a throwable or with one that has no message.
     */
    fun download(
        context: Context,
        regConfig: LightRegConfig,
        onFailed: (String?) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        showDialogIfNeeded(regConfig)
        download(
            context = context,
            regConfig = regConfig,
            onProgress = { handleProgressIfNeeded(regConfig, it) },
            onFailed = {
                dismissDialogIfNeeded(regConfig)
                onFailed(it?.message)
            },
            onSuccess = {
                dismissDialogIfNeeded(regConfig)
                onSuccess(it)
            }
        )
    }

    private fun download(
        context: Context,
        regConfig: LightRegConfig,
        onProgress: (Float) -> Unit,
        onFailed: (Throwable?) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        requestForLightSDK(
            fileName = ProcessBitCheck.getLightResName(context),
            lightAssetsDir = ICreateRegister.getLightAssetsDir(context),
            lightAssetUrl = context.lightUrl(regConfig.lightURLConfig),
            onProgress = onProgress,
            onFailed = onFailed,
            onSuccess = onSuccess
        )
    }

    private fun dismissDialogIfNeeded(regConfig: LightRegConfig) {
        if (regConfig.isShowDialog) {
            regConfig.loadingDialog.dismiss()
        }
    }

    private fun showDialogIfNeeded(regConfig: LightRegConfig) {
        if (regConfig.isShowDialog) {
            regConfig.loadingDialog.show()
        }
    }

    private fun handleProgressIfNeeded(register: LightRegConfig, progress: Float) {
        if (register.isShowDialog) {
            register.loadingDialog.updateProgress(progress)
        }
    }


    /**
     * The URL and the file name from getLightResName both follow enableArm64, so a 64-bit process
     * downloads bit64Url as light_assets_64.zip.
     */
    private fun Context.lightUrl(lightURLConfig: LightURLConfig) =
        if (ProcessBitCheck.enableArm64(this)) {
            lightURLConfig.bit64Url
        } else {
            lightURLConfig.bit32Url
        }

    private fun requestForLightSDK(
        fileName: String,
        lightAssetsDir: String,
        lightAssetUrl: String,
        onProgress: (Float) -> Unit,
        onFailed: (Throwable?) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        DownloadManager.downloadRes(
            DownloadEntity(lightAssetUrl, fileName, lightAssetsDir),
            object : DownLoadHandler() {
                override fun onProgress(progress: Float) {
                    super.onProgress(progress)
                    onProgress(progress)
                }

                override fun onFailure(responseBody: String?, throwable: Throwable?) {
                    super.onFailure(responseBody, throwable)
                    onFailed(throwable)
                }

                // A success callback with status false is still reported as a failure, so callers
                // of download see onFailed rather than onSuccess.
                override fun onSuccess(status: Boolean, fileLength: Long?, fileName: String?) {
                    super.onSuccess(status, fileLength, fileName)
                    if (status) {
                        // Passes the directory the archive was saved into, not the archive's own
                        // path.
                        onSuccess(lightAssetsDir)
                    } else {
                        onFailed(Throwable("Status is false."))
                    }
                }
            })
    }
}
