// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes real
// HTTP requests to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.BasicQCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CosXmlSimpleService {
    public final CosXmlServiceConfig config;
    public final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider provider) {
        this.config = config;
        this.credentialProvider = provider;
    }

    /** The object's URL under the endpoint. */
    public static String url(String cosPath) {
        // The bucket and region play no part in the URL here, where the real object-storage SDK
        // builds the object's URL from the bucket's regional host.
        return System.getProperty("cos.endpoint", "http://127.0.0.1") + "/" + cosPath.replaceFirst("^/", "");
    }

    /** A connection carrying the credentials: the key id, and the session token when there is one. */
    public HttpURLConnection connect(String url) throws Exception {
        // The key id or sign key is sent as the Authorization header itself, where the real SDK
        // sends a signature it computes for each request.
        QCloudLifecycleCredentials cred = credentialProvider.getCredentials();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (cred instanceof SessionQCloudCredentials) {
            conn.setRequestProperty("Authorization", ((SessionQCloudCredentials) cred).secretId);
            conn.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) cred).token);
        } else if (cred instanceof BasicQCloudCredentials) {
            conn.setRequestProperty("Authorization", ((BasicQCloudCredentials) cred).signKey);
        }
        return conn;
    }

    /** Whether the object is there (2xx); answers on a worker thread. */
    public void headObjectAsync(final HeadObjectRequest request, final CosXmlResultListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = connect(url(request.cosPath));
                conn.setRequestMethod("HEAD");
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    listener.onFail(request, null, new CosXmlServiceException(code, "status " + code));
                    return;
                }
                HeadObjectResult result = new HeadObjectResult();
                result.httpCode = code;
                result.accessUrl = url(request.cosPath);
                listener.onSuccess(request, result);
            } catch (Exception e) {
                listener.onFail(request, new CosXmlClientException(-1, e.toString(), e), null);
            }
        }, "cos-head").start();
    }
}
