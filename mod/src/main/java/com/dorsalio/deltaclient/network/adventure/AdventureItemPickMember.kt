/*
 * Describes one member choice in an adventure item pick, where every field except id and name
 * defaults to empty.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureItemPickMember(
    val id: String,
    val name: String,
    val speciesId: String = "",
    val aspects: List<String> = emptyList(),
    val itemId: String = "",
    val set: String = "",
    val disabledReason: String = "",
)
