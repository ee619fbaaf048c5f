/*
 * A bare fragment carrying a public engine field that starts as null.
 */
package com.tencent.up.nb.core;

import androidx.fragment.app.Fragment;

import com.tencent.mtt.hippy.HippyEngine;

/** A page of the JS UI engine shown as a fragment. */
public class NBBaseFragment extends Fragment {
    public HippyEngine mHippyEngine;
}
