// Stand-in for the plugin framework (a plugin loader that can't be had here): the host's way into
// its plugins.
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

public interface PluginManager {
    void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);
}
