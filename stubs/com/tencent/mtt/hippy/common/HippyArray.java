// Stand-in for the JS UI engine (a host, not rebuilt): the arguments a page's script passes.
package com.tencent.mtt.hippy.common;

import java.util.Arrays;
import java.util.List;

public class HippyArray {
    private final List<String> values;

    public HippyArray(String... values) {
        this.values = Arrays.asList(values);
    }

    public String getString(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
