// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP request to the endpoint named by the system property cos.endpoint.
package com.tencent.qcloud.core.auth;

/** A key signed locally for a time span ("start;end", in seconds). */
public class BasicQCloudCredentials extends QCloudLifecycleCredentials {
    public final String secretId;
    public final String secretKey;
    public final String signKey;
    public final String keyTime;

    public BasicQCloudCredentials(String secretId, String secretKey, String signKey, String keyTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.signKey = signKey;
        this.keyTime = keyTime;
    }

    @Override
    public boolean isValid() {
        String[] span = keyTime.split(";");
        return span.length == 2 && System.currentTimeMillis() / 1000 < Long.parseLong(span[1]);
    }
}
