/*
 * One extender row in a conduit UI snapshot. hops defaults to -1.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class ConduitUiExtender(
    val position: Long = 0L,
    val name: String = "",
    val status: String = "",
    val hops: Int = -1,
)
