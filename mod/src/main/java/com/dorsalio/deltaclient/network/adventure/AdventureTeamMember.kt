/*
 * Holds one team member's species, aspects, item, shininess and optional set.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureTeamMember(
    val speciesId: String,
    val aspects: List<String>,
    val item: String,
    val shiny: Boolean,
    val set: String = "",
)
