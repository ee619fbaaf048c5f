/*
 * Skin-specific FileFetcher: it uses the skin file location, the game-given skinPath, the asset
 * est.skin and the skin version reader.
 */
package com.tencent.estv.livesdk.pluginproc.download;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FilePath;

import java.io.File;

public class SkinFileFetcher extends FileFetcher {
    @Override
    File localFile() {
        return FilePath.FILE_SKIN;
    }

    @Override
    String fromGameFilePath() {
        return InitData.getInstance().initParamBean.skinPath;
    }

    @Override
    String updateCfg() {
        // Returns the stored skin config as is, with no per-architecture selection, so its JSON
        // must already be the single update entry that FileFetcher parses.
        return ESTUtil.getCfg(InitData.getInstance().authInfo, ConfigKey.getSkinUpdateCfg());
    }

    @Override
    long getFileVersion(File file) {
        return ESTUtil.getSkinVersion(file);
    }

    @Override
    String fileName() {
        return "est.skin";
    }
}
