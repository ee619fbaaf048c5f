/*
 * Maps each CreationRequest kind to a new creator instance on every call, and returns null for a
 * null request or any other value.
 */
package com.tencent.mdnf_icreate.highlight

import com.tencent.mdnf_icreate.highlight.api.IVideoCreator

object VideoCreatorFactory {

    fun factory(creation: CreationRequest?): IVideoCreator? {
        return when (creation) {
            CreationRequest.SINGLE_VIDEO -> SingleVideoCreator()
            CreationRequest.MULTI_VIDEO -> MultiVideosCreator()
            CreationRequest.MULTI_IMAGES -> MultiImagesCreator()
            else -> null
        }
    }
}
