// Stand-in for the plugin framework (a plugin loader that can't be had here): the runtime it
// injects into a plugin process. On the JVM there is nothing to restore.
package com.tencent.estv.shadow.dynamic.host;

import android.content.Context;

public class DynamicRuntime {
    public static boolean recoveryRuntime(Context context) {
        return false;
    }
}
