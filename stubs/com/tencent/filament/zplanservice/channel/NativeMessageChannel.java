// Stand-in for the 3D engine's end of the message channel (a renderer, not rebuilt): it keeps each
// message Java posts to it and answers each with an empty response.
package com.tencent.filament.zplanservice.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeMessageChannel {
    /** The messages posted, as "name" and their bytes. */
    public static final List<Object[]> posted = new CopyOnWriteArrayList<>();

    public static byte[] postMessage(String eventName, byte[] data) {
        posted.add(new Object[]{eventName, data});
        return new byte[0];
    }
}
