/*
 * Declares loadSo, whose listener arrives in a WeakReference that does not keep it alive.
 */
package com.tencent.filament.zplanservice.proxy.api

import com.tencent.filament.zplanservice.proxy.listener.ILoadSoListener
import java.lang.ref.WeakReference

interface IFilamentLoadSoProxy {

    fun loadSo(callbackRef: WeakReference<ILoadSoListener>)

}
