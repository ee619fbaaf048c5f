// Stand-in for the pay SDK (billing, not rebuilt): a pay result.
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
}
