/*
 * Uploads a local video file to COS and reports the object key it ended up under, or passes the
 * path straight through when it is already a URL. cosUpload chains asynchronous callbacks:
 * getCosToken posts the COS parameter map to a signing endpoint for temporary credentials and a
 * target directory, checkObject sends a HEAD request for the resulting key, and uploadFile
 * transfers the file only when that HEAD fails. Both COS calls build their own client through
 * getXmlService from the same token data and the map's "bucket" and "region" entries. Errors reach
 * onFail with a numeric code, and -210 is used when no code is available.
 */
package com.tencent.icreate_unity_share.cos

import android.content.Context
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.CosXmlSimpleService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.HeadObjectRequest
import com.tencent.cos.xml.model.`object`.HeadObjectResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.icreate_network.OnRequestListener
import com.tencent.icreate_network.RequestHelper
import com.tencent.icreate_network.entity.CommonData
import com.tencent.icreate_unity_share.ICreateShare
import com.tencent.icreate_unity_share.utils.Logger
import com.tencent.videocut.utils.thread.ThreadUtils
import java.io.File

object CosManger {
    const val KEY_CHECK_HTTP = "http"

    fun cosUpload(
        context: Context,
        videoPath: String,
        uploadSuccess: (cosPath: String) -> Unit,
        onFail: (errorCode: Int, errorMessage: String?) -> Unit,
    ) {
        if (videoPath.startsWith(KEY_CHECK_HTTP)) {
            uploadSuccess(videoPath)
            return
        }

        // When no share interface is registered, an empty map is used. The same map is the body of
        // the signing request and the source of bucket and region.
        val cosParams: Map<String, Any> = ICreateShare.shareInterface?.cosInfo() ?: mutableMapOf()

        // The object key is fixed here, before any COS call, so the HEAD check and the upload both
        // target the same key.
        getCosToken(cosParams, videoPath, success = {data, cosPath ->
            checkObject(context, cosPath, data, cosParams, {
                uploadSuccess(cosPath)
            }, { code, msg ->
                Logger.e("errorCode=$code, errorMessage=$msg")
                // Any HEAD failure leads to an upload, whatever its cause. The caller receives
                // cosPath here, not the access URL that uploadFile hands to its success callback.
                uploadFile(context, videoPath, cosPath, data, cosParams,
                    success = {
                        uploadSuccess(cosPath)
                    },
                    progress = { progress, total -> },
                    failure = { in_code, in_msg ->
                        onFail(in_code ?: -210, in_msg)
                        Logger.d("upload error errorCode=$in_code, errorMessage=$in_msg")
                    }
                )
            })
        }, failure = { code, msg ->
            Logger.e("errorCode=$code, errorMessage=$msg")
            onFail(code ?: -210, msg)
        })
    }

    private fun getCosToken(cosParams: Map<String, Any?>, videoPath: String, success: (
        data: CosSecretModel,
        cosPath: String
    ) -> Unit, failure: (errorCode: Int?, errorMessage: String?) -> Unit) {
        val file = File(videoPath)
        // Missing files fail with -204 before any network request is made.
        if (!file.exists()) {
            failure(-204, "file not exists")
            return
        }
        RequestHelper.post("iproxy/api/upload_cosSign", cosParams, requestListener = object : OnRequestListener<CosSecretModel> {
            override fun onSuccess(commonData: CommonData?, data: CosSecretModel?) {
                // A missing body or a non-zero status is a failure. The status is passed on and
                // may be null, in which case cosUpload falls back to -210.
                if (data == null || (commonData == null) || (commonData.status != 0)) {
                    failure(commonData?.status, "cos token data is null")
                } else {
                    // No separator is inserted. For example, path "video/x/" with file "a.mp4"
                    // gives "video/x/a.mp4". Files with the same name therefore share a key, and
                    // the HEAD check then reports them as present.
                    val cosPath = data.path + file.name
                    success(data, cosPath)
                }
            }

            override fun onFailure(errorCode: Int, errorMessage: String?) {
                failure(errorCode, errorMessage)
            }

        })
    }

    /**
     *
     * 检查 COS 上是否已存在该路径的文件
     */
    private fun checkObject(
        context: Context,
        cosPath: String,
        data: CosSecretModel,
        cosParams: Map<String, Any?>,
        objectResult: (result: HeadObjectResult) -> Unit,
        failure: (errorCode: Int?, errorMessage: String?) -> Unit
    ) {
        val cosXmlService = getXmlService(context, data, cosParams)
        // The bucket comes from the caller's parameter map, not from the token response.
        val request = HeadObjectRequest(cosParams["bucket"].toString(), cosPath)
        cosXmlService.headObjectAsync(request, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult?) {
                // 检查文件，存在文件表示成功
                objectResult(result as HeadObjectResult)
            }

            override fun onFail(
                cosXmlRequest: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                // A client exception takes precedence. Otherwise the service exception's HTTP
                // status code is reported.
                if (clientException != null) {
                    failure(clientException.errorCode, clientException.message)
                } else {
                    failure(serviceException?.statusCode, serviceException?.message)
                }
            }

        })
    }

    /**
     *
     *
     * 上传文件
     */
    private fun uploadFile(
        context: Context,
        videoPath: String,
        cosPath: String,
        data: CosSecretModel,
        cosParams: Map<String, Any?>,
        success: (cosUrl: String) -> Unit,
        progress: (progress: Long, total: Long) -> Unit,
        failure: (error_code: Int?, error_msg: String?) -> Unit
    ) {
        val cosXmlService = getXmlService(context, data, cosParams)

        val transferConfig = TransferConfig.Builder().build()
        val transferManger =  TransferManager(cosXmlService, transferConfig)
        // The null upload id means a new upload is started rather than an earlier one being
        // resumed.
        val cosXmlUploadTask = transferManger.upload(cosParams["bucket"].toString(), cosPath, videoPath, null)
        cosXmlUploadTask.setCosXmlProgressListener(CosXmlProgressListener { complete, target ->
            ThreadUtils.runInMainThread {
                progress(complete, target)
            }
        })
        cosXmlUploadTask.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                ThreadUtils.runInMainThread {
                    success(result.accessUrl)
                }
            }

            override fun onFail(
                request: CosXmlRequest?,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {
                ThreadUtils.runInMainThread {
                    if (clientException != null) {
                        failure(clientException.errorCode, clientException.message)
                    } else {
                        failure(serviceException?.statusCode, serviceException?.message)
                    }
                }
            }

        })
    }

    private fun getXmlService(
        context: Context,
        data: CosSecretModel,
        cosParams: Map<String, Any?>
    ): CosXmlSimpleService {
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(cosParams["region"].toString())
            .isHttps(true)
            .builder()
        // Temporary credentials and their validity window come from the signing response. A new
        // client is built on every call, so each request uses the token fetched for it.
        val credentialProvider = MySessionCredentialProvider(
            data.credentials.tmpSecretId,
            data.credentials.tmpSecretKey,
            data.credentials.token,
            data.startTime,
            data.expiredTime
        )
        val cosXmlService = CosXmlSimpleService(context, serviceConfig, credentialProvider)
        return cosXmlService
    }
}
