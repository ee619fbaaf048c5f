// Stand-in for the maker's object-storage SDK (outside code): a small replacement that makes one
// real HTTP request to the endpoint named by the system property cos.endpoint.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class HeadObjectResult extends CosXmlResult {
}
