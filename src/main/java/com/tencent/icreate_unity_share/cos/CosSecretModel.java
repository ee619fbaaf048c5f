/*
 * Holds a set of temporary COS credentials with their timing, a request id and a path, as plain
 * getters and setters with no logic. The nested CredentialsSecret carries the temporary secret id,
 * secret key and session token. These values line up with the arguments of
 * MySessionCredentialProvider's constructor.
 */
package com.tencent.icreate_unity_share.cos;

public class CosSecretModel {

    private CredentialsSecret Credentials;
    private long ExpiredTime;
    private String Expiration;
    private long StartTime;
    private String RequestId;
    private String path;

    public CredentialsSecret getCredentials() {
        return Credentials;
    }

    public void setCredentials(CredentialsSecret credentials) {
        Credentials = credentials;
    }

    public long getExpiredTime() {
        return ExpiredTime;
    }

    /**
     * Takes a boxed Integer and widens it into the long field, so a null argument throws
     * NullPointerException on unboxing.
     */
    public void setExpiredTime(Integer expiredTime) {
        ExpiredTime = expiredTime;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public long getStartTime() {
        return StartTime;
    }

    /**
     * Works like setExpiredTime but takes a boxed Long; a null argument also throws when unboxed.
     */
    public void setStartTime(Long startTime) {
        StartTime = startTime;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static class CredentialsSecret {

        private String TmpSecretId;
        private String TmpSecretKey;
        private String Token;

        public String getTmpSecretId() {
            return TmpSecretId;
        }

        public void setTmpSecretId(String tmpSecretId) {
            TmpSecretId = tmpSecretId;
        }

        public String getTmpSecretKey() {
            return TmpSecretKey;
        }

        public void setTmpSecretKey(String tmpSecretKey) {
            TmpSecretKey = tmpSecretKey;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String token) {
            Token = token;
        }
    }
}
