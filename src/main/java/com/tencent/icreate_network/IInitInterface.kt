/*
 * Given once to RequestHelper.init and read on every request: the client fields join the body, and
 * the auth entity builds and signs the query.
 */
package com.tencent.icreate_network

import com.tencent.icreate_network.entity.AuthEntity

/** What the app tells the request layer: its client fields and the signed-in user. */
interface IInitInterface {
    fun clientInfo(): Map<String, Any>
    fun authInfo(): AuthEntity
}
