// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PutObjectRequest extends CosXmlRequest {
    public final String bucket;
    public final String cosPath;
    public final byte[] data;
    public final String srcPath;
    public long trafficLimit;

    public PutObjectRequest(String bucket, String cosPath, byte[] data) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.data = data;
        this.srcPath = null;
    }

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.data = null;
        this.srcPath = srcPath;
    }

    /** Bits per second. */
    public void setTrafficLimit(long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }
}
