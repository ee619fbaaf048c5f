// Stand-in for the pay SDK (billing, not rebuilt): what a payment reports.
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
