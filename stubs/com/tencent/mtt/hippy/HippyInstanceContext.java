// Stand-in for the JS UI engine (a host, not rebuilt): the context views of a page are made in,
// wrapping the host activity.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.content.ContextWrapper;

public class HippyInstanceContext extends ContextWrapper {
    public HippyInstanceContext(Context base) {
        super(base);
    }
}
