/*
 * Holds an anchor's id and time, either of which may be null.
 */
package com.tencent.mdnf_icreate.event

data class Anchor(val id: Int?, val time: Int?)
