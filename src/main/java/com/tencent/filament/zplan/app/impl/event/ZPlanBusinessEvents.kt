/*
 * An event's key is its class's Java name: class Foo in package a.b gives "a.b.Foo", and a nested
 * class gets a $ in its name.
 */
package com.tencent.filament.zplan.app.impl.event

import kotlin.reflect.KClass

/** An event of a native app's business bus. */
interface IZPlanBusinessEvent

/** What a registration runs for an event. */
interface IZPlanBusinessAction {
    fun call(event: IZPlanBusinessEvent)
}

object ZPlanEventUtil {
    /** An event class's key on the bus. */
    fun get(type: KClass<out IZPlanBusinessEvent>): String = type.java.name
}
