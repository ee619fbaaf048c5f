/*
 * Holds the settings for fetching the light assets: the download URLs, whether a loading panel is
 * shown, which panel, and the licence. Builder starts from default URLs and a
 * DefaultDownloadingDialog and lets callers override each part. build refuses to return a config
 * without a licence file.
 */
package com.tencent.icreate.render_register.lightsdk

import android.content.Context
import com.tencent.icreate.render_register.entity.Licence
import com.tencent.icreate.render_register.entity.LightURLConfig
import com.tencent.icreate.render_register.view.DefaultDownloadingDialog
import com.tencent.icreate.render_register.view.IDownloadingPanel

class LightRegConfig private constructor(
    val lightURLConfig: LightURLConfig,
    val isShowDialog: Boolean,
    val loadingDialog: IDownloadingPanel,
    val licence: Licence
) {
    class Builder constructor(val context: Context) {
        private var lightURLConfig = LightURLConfig(
            bit32Url = "https://cdn.example/k6/42610/light_assets_32.zip",
            bit64Url = "https://cdn.example/k6/42610/light_assets_64.zip"
        )

        private var isShowLoadingPanel = true
        /**
         * The default panel is created as soon as the builder is, even when setLoadingPanel or
         * setShowPanel later replaces it.
         */
        private var loadingPanel: IDownloadingPanel = DefaultDownloadingDialog(context)
        private var licence: Licence = Licence("", "", "");

        fun setLightURLConfig(config: LightURLConfig) = apply {
            this.lightURLConfig = config
        }

        fun setLicence(config: Licence) = apply {
            this.licence = config
        }


        fun setShowPanel(show: Boolean) = apply {
            this.isShowLoadingPanel = show
        }

        /**
         * Passing false still stores the panel, but LightDownloader never calls it while
         * isShowDialog is false.
         */
        fun setShowPanel(show: Boolean, panel: IDownloadingPanel) = apply {
            this.isShowLoadingPanel = show
            this.loadingPanel = panel
        }

        fun setLoadingPanel(dialog: IDownloadingPanel) = apply {
            this.loadingPanel = dialog;
        }

        fun build(): LightRegConfig {
            // Only lightLicenceFile is checked; the default Licence has empty fields, so skipping
            // setLicence makes build throw.
            if(licence.lightLicenceFile.isEmpty()) { throw IllegalStateException("Licence config is required") }

            return LightRegConfig(
                lightURLConfig,
                isShowLoadingPanel,
                loadingPanel,
                licence,
            )
        }
    }
}
