// Stand-in for the JS UI engine (a host, not rebuilt): a map handed to the page's script.
package com.tencent.mtt.hippy.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class HippyMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
