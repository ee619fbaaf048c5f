// Stand-in for the fold-screen SDK (a device service that can't be had here): a device that does
// not fold, so the listeners are kept but never fired.
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class FoldScreenManager {
    private static final FoldScreenManager INSTANCE = new FoldScreenManager();
    private final List<OnFoldChangeListener> listeners = new ArrayList<>();

    public static FoldScreenManager getInstance() {
        return INSTANCE;
    }

    public void onActivityStart(Activity activity) {}

    public void onActivityStop(Activity activity) {}

    public void onActivityConfigurationChange(Activity activity, Configuration configuration) {}

    public void registerFoldChangeListener(OnFoldChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public boolean isFoldDevice() {
        return false;
    }

    public int getFoldStatus() {
        return 0;
    }
}
