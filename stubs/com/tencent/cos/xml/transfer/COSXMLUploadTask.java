// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }

    private final CosXmlSimpleService service;
    private final PutObjectRequest request;
    /**
     * This listener is never called here, since every upload is a single PUT; the real SDK calls
     * it when it starts a multipart upload.
     */
    private volatile InitMultipleUploadListener initListener;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;

    COSXMLUploadTask(CosXmlSimpleService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
    }

    public void setInitMultipleUploadListener(InitMultipleUploadListener l) { initListener = l; }
    public void setCosXmlProgressListener(CosXmlProgressListener l) { progressListener = l; }
    public void setCosXmlResultListener(CosXmlResultListener l) { resultListener = l; }
    public void setTransferStateListener(TransferStateListener l) { stateListener = l; }

    private void state(TransferState s) {
        if (stateListener != null) stateListener.onStateChanged(s);
    }

    void run() {
        try {
            Thread.sleep(50); // the caller sets its listeners right after upload() returns
        } catch (InterruptedException ignored) {
        }
        state(TransferState.IN_PROGRESS);
        String url = CosXmlSimpleService.url(request.cosPath);
        try {
            byte[] body = request.data != null ? request.data : Files.readAllBytes(Paths.get(request.srcPath));
            HttpURLConnection conn = service.connect(url);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            long start = System.currentTimeMillis();
            try (OutputStream out = conn.getOutputStream()) {
                int chunk = 64 * 1024;
                for (int off = 0; off < body.length; off += chunk) {
                    int n = Math.min(chunk, body.length - off);
                    out.write(body, off, n);
                    if (progressListener != null) progressListener.onProgress(off + n, body.length);
                    // The limit paces the writes by sleeping on the client, where the real SDK
                    // sends it with the request. For example, a limit of 8,388,608 after the first
                    // 64 KiB chunk makes the write due 65536*8*1000/8388608 = 62 ms after start.
                    if (request.trafficLimit > 0) {
                        long due = start + (off + n) * 8L * 1000 / request.trafficLimit;
                        long wait = due - System.currentTimeMillis();
                        if (wait > 0) Thread.sleep(wait);
                    }
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                state(TransferState.FAILED);
                if (resultListener != null) resultListener.onFail(request, null, new CosXmlServiceException(code, "status " + code));
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = code;
            result.accessUrl = url;
            result.eTag = conn.getHeaderField("ETag");
            state(TransferState.COMPLETED);
            if (resultListener != null) resultListener.onSuccess(request, result);
        } catch (Exception e) {
            state(TransferState.FAILED);
            if (resultListener != null) resultListener.onFail(request, new CosXmlClientException(-1, e.toString(), e), null);
        }
    }
}
