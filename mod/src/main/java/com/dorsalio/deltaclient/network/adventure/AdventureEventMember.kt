/*
 * Holds one team member's settings and its move list, where each move carries its own options.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureEventMember(
    val id: String,
    val name: String,
    val speciesId: String,
    val aspects: List<String>,
    val itemId: String,
    val set: String,
    val enabled: Boolean,
    val note: String,
    val moves: List<AdventureEventMove>,
)
