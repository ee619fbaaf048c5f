// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP request to the endpoint named by the system property cos.endpoint.
package com.tencent.qcloud.core.http;

public class HttpConfiguration {
    /** The device time in seconds (no server offset is known here). */
    public static long getDeviceTimeWithOffset() {
        return System.currentTimeMillis() / 1000;
    }
}
