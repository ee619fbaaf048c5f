/*
 * Each request kind carries a fixed int code, 0 to 2, in index.
 */
package com.tencent.icreate_unity_share

/** What an account request asks: the bound accounts, a new binding, or an unbinding. */
enum class AuthorizeRequest(val index: Int) {
    AuthorizeRequestQuery(0),
    AuthorizeRequestBind(1),
    AuthorizeRequestUnbind(2)
}
