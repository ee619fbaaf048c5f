// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP PUT to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

public class CosXmlSimpleService {
    public final CosXmlServiceConfig config;
    public final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider provider) {
        this.config = config;
        this.credentialProvider = provider;
    }
}
