/*
 * Immutable per-room record whose fields all default to empty text or zero.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class ConduitUiRoom(
    val id: String = "",
    val name: String = "",
    val status: String = "",
    val volume: Int = 0,
    val leak: String = "",
    val detail: String = "",
)
