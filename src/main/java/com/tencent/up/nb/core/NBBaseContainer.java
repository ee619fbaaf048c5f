/*
 * A FrameLayout with a public engine field that starts as null; the field is only stored here, for
 * other code to set and read.
 */
package com.tencent.up.nb.core;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.HippyEngine;

/** A page of the JS UI engine shown in the host's window. */
public class NBBaseContainer extends FrameLayout {
    public HippyEngine mHippyEngine;

    public NBBaseContainer(Context context) {
        super(context);
    }
}
