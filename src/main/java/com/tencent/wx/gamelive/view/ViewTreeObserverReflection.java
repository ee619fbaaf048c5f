/*
 * Calls ViewTreeObserver's add and remove methods for the hidden listener type, looking each one
 * up by name on every call. A WeakHashMap entry goes away once its observer is no longer strongly
 * reachable. Reflection failures are printed and swallowed.
 */
package com.tencent.wx.gamelive.view;

import android.view.ViewTreeObserver;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reaches ViewTreeObserver's hidden internal-insets listener methods. remove takes no listener,
 * so the last one added to each observer is kept here.
 */
public class ViewTreeObserverReflection {
    private static final String LISTENER_CLASS = "android.view.ViewTreeObserver$OnComputeInternalInsetsListener";
    private static final Map<ViewTreeObserver, Object> sListeners = new WeakHashMap<>();

    private static Method method(String name) throws ReflectiveOperationException {
        return ViewTreeObserver.class.getMethod(name, Class.forName(LISTENER_CLASS));
    }

    public static void addOnComputeInternalInsetsListener(ViewTreeObserver observer, Object listener) {
        try {
            method("addOnComputeInternalInsetsListener").invoke(observer, listener);
            // Recorded only after the add succeeded; a second add on the same observer replaces
            // the stored listener, so only the newest one can be removed here.
            sListeners.put(observer, listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static void removeOnComputeInternalInsetsListener(ViewTreeObserver observer) {
        // The entry is taken out before the reflective call, so a failed remove still forgets it.
        Object listener = sListeners.remove(observer);
        // Nothing was added through this class for this observer, or the listener was already
        // removed.
        if (listener == null) return;
        try {
            method("removeOnComputeInternalInsetsListener").invoke(observer, listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
