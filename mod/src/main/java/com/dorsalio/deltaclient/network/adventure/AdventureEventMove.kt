/*
 * Describes one move in a member's slot, with its stats, an enabled flag, a note and its
 * selectable options.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureEventMove(
    val slot: Int,
    val id: String,
    val name: String,
    val type: String,
    val category: Int,
    val pp: Int,
    val power: Int,
    val accuracy: Int,
    val enabled: Boolean,
    val note: String,
    val options: List<AdventureEventOption>,
)
