// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP request to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class HeadObjectRequest extends CosXmlRequest {
    public final String bucket;
    public final String cosPath;

    public HeadObjectRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }
}
