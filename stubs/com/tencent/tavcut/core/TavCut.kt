// Stand-in for the video edit SDK's entry (a renderer, not rebuilt): its creators are the
// project's own.
package com.tencent.tavcut.core

import com.tencent.tavcut.core.creator.ComponentCreator
import com.tencent.tavcut.core.creator.IComponentCreator

object TavCut {
    val componentCreator: IComponentCreator
        get() = ComponentCreator
}
