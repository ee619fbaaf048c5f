// Stand-in for the video edit SDK's entry (a renderer, not rebuilt): it keeps what it is given,
// loads no native code (a .so counts as loaded when its file is there), and its creators are the
// project's own. Export stays refused while unlicensed: no licence can be verified here.
package com.tencent.tavcut.core

import android.content.Context
import com.tencent.tavcut.core.config.DynamicSoConfig
import com.tencent.tavcut.core.creator.ComponentCreator
import com.tencent.tavcut.core.creator.IComponentCreator
import java.io.File

object TavCut {
    var licencePath: String? = null
        private set
    var appId: String? = null
        private set
    var lightAssetsDir: String? = null
        private set

    val componentCreator: IComponentCreator
        get() = ComponentCreator

    fun init(context: Context, licencePath: String, appId: String, entry: String) {
        this.licencePath = licencePath
        this.appId = appId
    }

    fun installLightAssets(path: String) {
        lightAssetsDir = path
    }

    fun loadSo(configs: List<DynamicSoConfig>): Boolean =
        configs.filter { it.needLoad }.all { File(it.soPath, it.soName).exists() }
}
