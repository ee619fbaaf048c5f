/*
 * Puts itself in the CORE slot of AppContexts on create and clears that slot on destroy.
 */
package com.tencent.grobot;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.grobot.system.AppContexts;

/**
 * The assistant's own activity: it holds the assistant's pages while it is alive.
 */
public class CoreActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContexts.set(AppContexts.CORE, this);
    }

    @Override
    protected void onDestroy() {
        // Clears the slot only if it still points here, so a newer instance created before this
        // one is destroyed keeps its entry.
        if (AppContexts.get(AppContexts.CORE) == this) AppContexts.set(AppContexts.CORE, null);
        super.onDestroy();
    }
}
