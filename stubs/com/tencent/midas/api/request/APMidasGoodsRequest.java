// Stand-in for the pay SDK (billing, not rebuilt): a goods payment request.
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
    public int tokenType;
    public String offerId, openId, openKey, sessionType, sessionId, zoneId, pf, pfKey, acctType, goodsTokenUrl, saveValue;
    public boolean isCanChange;
}
