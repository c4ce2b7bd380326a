/*
 * Holds a lab memory entry's counts and reason text, without any validation.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class WickeLabMemoryState(
    val id: String,
    val owned: Int,
    val usable: Int,
    val reason: String,
)
