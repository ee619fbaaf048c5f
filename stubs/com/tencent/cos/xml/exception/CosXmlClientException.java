// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
