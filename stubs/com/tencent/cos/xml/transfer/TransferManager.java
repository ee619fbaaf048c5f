// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlSimpleService service;

    /**
     * The config is ignored here; the SDK's TransferConfig sets how large uploads are split.
     */
    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    /** Uploads the file at srcPath under cosPath. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return upload(new PutObjectRequest(bucket, cosPath, srcPath), uploadId);
    }

    /** Starts the upload on a worker thread; the listeners may be set after this returns. */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        // The uploadId is ignored and one PUT is made; the SDK uses that id to resume a multipart
        // upload.
        COSXMLUploadTask task = new COSXMLUploadTask(service, request);
        new Thread(task::run, "cos-upload").start();
        return task;
    }
}
