/*
 * Plugs the multi-image creation kind into the BaseVideoCreator flow, typed on
 * CreationInfo.MultiImages; parsing extra parameters here yields no info object.
 */
package com.tencent.mdnf_icreate.highlight

import android.content.Context

class MultiImagesCreator : BaseVideoCreator<CreationInfo.MultiImages>() {
    override fun doParseExtra(extraParams: Map<String, String>?): CreationInfo.MultiImages? {
        return null
    }

    override fun doExecute(context: Context, identifier: String, extraObj: CreationInfo.MultiImages?) {
        TODO("Not yet implemented")
    }


}
