/*
 * Immutable value holding one team member's species, aspects, held item and shiny flag.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureTeamMember(
    val speciesId: String,
    val aspects: List<String>,
    val item: String,
    val shiny: Boolean
)
