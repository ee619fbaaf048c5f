// Stand-in for the game plugin host's native-library loader (outside code): the native plugins
// can't be had here, so it records each name it is asked to load.
package com.tencent.gcloud.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {
    public static final List<String> loaded = new ArrayList<>();

    public static void loadLibrary(String name) {
        loaded.add(name);
    }
}
