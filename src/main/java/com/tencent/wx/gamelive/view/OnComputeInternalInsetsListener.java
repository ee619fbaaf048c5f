/*
 * Implements the hidden listener interface with a java.lang.reflect.Proxy whose calls all arrive
 * at invoke. The proxy from getListener is what a ViewTreeObserver gets registered with.
 * setTouchRegion and invoke use mTouchRegion only under its lock, so a region set from another
 * thread is copied whole.
 */
package com.tencent.wx.gamelive.view;

import android.graphics.Region;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes only the given region of a window touchable: on each call of the hidden
 * ViewTreeObserver.OnComputeInternalInsetsListener it copies the region into the insets info.
 */
public class OnComputeInternalInsetsListener implements InvocationHandler {
    private static final int TOUCHABLE_INSETS_REGION = 3;
    private final Region mTouchRegion = new Region();
    /**
     * Created on the first getListener and reused afterwards, so the same object can later be
     * removed; it stays null when the interface class is not found.
     */
    private Object mListener;

    public Object getListener() {
        if (mListener == null) {
            try {
                Class<?> type = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
                mListener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mListener;
    }

    public void setTouchRegion(Region region) {
        synchronized (mTouchRegion) {
            mTouchRegion.set(region);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods reach the handler too: equals and hashCode use identity, so equality
        // stays tied to this one proxy, and toString returns a fixed name.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return "OnComputeInternalInsetsListener";
            }
        }
        // Any other method is treated as the compute call, whose first argument is the insets
        // info; its field and method are looked up by name on every call.
        Object info = args[0];
        Region touchable = (Region) info.getClass().getField("touchableRegion").get(info);
        synchronized (mTouchRegion) {
            // Copies into the info's own Region object and does not replace the field.
            touchable.set(mTouchRegion);
        }
        info.getClass().getMethod("setTouchableInsets", int.class).invoke(info, TOUCHABLE_INSETS_REGION);
        return null;
    }
}
