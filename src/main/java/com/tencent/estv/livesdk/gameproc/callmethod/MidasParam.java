/*
 * Holds the session and platform values that MidasPayCaller copies into a Midas payment request.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

/**
 * 手Q支付所需要的参数都贴在这里吧
 */
public class MidasParam {
    public String openId;
    public String openKey;

    public String pf;
    public String pfKey;

    public boolean isV3;
}
