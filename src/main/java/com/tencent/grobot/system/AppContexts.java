/*
 * Each slot holds a weak reference, so a destroyed activity can be collected, after which get
 * returns null.
 */
package com.tencent.grobot.system;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The contexts the assistant runs in, by slot: 1 the host's activity, 2 the assistant's own
 * activity while it is alive.
 */
public class AppContexts {
    public static final int HOST = 1;
    public static final int CORE = 2;
    /**
     * Has three entries so the slot constants index it directly; index 0 is unused.
     */
    private static final WeakReference<?>[] slots = new WeakReference<?>[3];

    public static synchronized void set(int slot, Context context) {
        slots[slot] = context == null ? null : new WeakReference<>(context);
    }

    public static synchronized Context get(int slot) {
        WeakReference<?> ref = slots[slot];
        return ref == null ? null : (Context) ref.get();
    }

    public static Activity hostActivity() {
        Context context = get(HOST);
        // Returns null rather than failing a cast when the host slot holds a non-activity context
        // or nothing.
        return context instanceof Activity ? (Activity) context : null;
    }

    public static Context host() {
        return get(HOST);
    }
}
