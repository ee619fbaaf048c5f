// Stand-in for the JS UI engine (a host, not rebuilt): a script's pending call, answered once.
package com.tencent.mtt.hippy.modules;

public interface Promise {
    void resolve(Object value);
}
