// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
