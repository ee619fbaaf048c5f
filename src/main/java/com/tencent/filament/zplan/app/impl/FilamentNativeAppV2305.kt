/*
 * Actions are stored in lists per key. dispatchEvent derives the key from the event's runtime
 * class through ZPlanEventUtil, so registrations must use that same key, the class's Java name.
 */
package com.tencent.filament.zplan.app.impl

import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessAction
import com.tencent.filament.zplan.app.impl.event.IZPlanBusinessEvent
import com.tencent.filament.zplan.app.impl.event.ZPlanEventUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A native app's business event bus: actions registered by event key get the events dispatched. */
class FilamentNativeAppV2305 {
    private val actions = ConcurrentHashMap<String, CopyOnWriteArrayList<IZPlanBusinessAction>>()

    fun register(key: String, action: IZPlanBusinessAction) {
        // addIfAbsent stops the same action from being added twice under one key.
        actions.getOrPut(key) { CopyOnWriteArrayList() }.addIfAbsent(action)
    }

    fun unregister(key: String, action: IZPlanBusinessAction) {
        // The list stays in the map even after its last action is removed.
        actions[key]?.remove(action)
    }

    /** Each action registered for the event's class gets it. */
    fun dispatchEvent(event: IZPlanBusinessEvent) {
        // CopyOnWriteArrayList iterates over a snapshot, so an action may unregister itself during
        // dispatch. An event whose key has no list is dropped.
        actions[ZPlanEventUtil.get(event::class)]?.forEach { it.call(event) }
    }
}
