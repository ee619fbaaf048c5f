/*
 * Supplies credentials to the COS SDK from a fixed temporary secret id, a secret key and an
 * optional session token. fetchNewCredentials is called by the base provider. When a token is
 * present, it returns session credentials with the caller's start and expiry times; otherwise it
 * derives a short-lived signing key from the secret key and the current device time.
 */
package com.tencent.icreate_unity_share.cos;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.BasicQCloudCredentials;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.auth.Utils;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.http.HttpConfiguration;

/**
 * 基于临时密钥的 COS 凭证提供者。
 */
public class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {

    /**
     * Public and mutable, so a change applies to every later fetch made without a session token.
     * It is added in the same unit as the device time.
     */
    public static Long COS_KEY_DURATION = 300L; //sec

    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String sessionToken;

    private final long startTime;
    private final long expiredTime;

    public MySessionCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    /**
     * 有 sessionToken 时返回临时密钥凭证，否则用密钥在本地计算签名密钥。
     */
    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
        if (this.sessionToken != null && !this.sessionToken.isEmpty()) {
            SessionQCloudCredentials credentials = new SessionQCloudCredentials(this.tmpSecretId, this.tmpSecretKey, this.sessionToken, this.startTime, this.expiredTime);
            return credentials;
        } else {
            // Example: with the default duration, a device time of 1000 gives expireTime 1300 and
            // keyTime "1000;1300".
            long startTime = HttpConfiguration.getDeviceTimeWithOffset();
            long expireTime = startTime + MySessionCredentialProvider.COS_KEY_DURATION;

            String keyTime = startTime + ";" + expireTime;
            String signKey = secretKey2SignKey(this.tmpSecretKey, keyTime);

            BasicQCloudCredentials tmpKey = new BasicQCloudCredentials(this.tmpSecretId, this.tmpSecretKey, signKey, keyTime);
            return tmpKey;
        }
    }

    private String secretKey2SignKey(String secretKey, String qSignTime) {
        String signKey = null;
        // Computes an HMAC-SHA1 over keyTime with the secret key and hex-encodes it. If the digest
        // is null, the method returns null and that null becomes the sign key.
        byte[] digest = Utils.hmacSha1(qSignTime, secretKey);
        if (digest != null) {
            signKey = new String(Utils.encodeHex(digest));
        }
        return signKey;
    }
}
