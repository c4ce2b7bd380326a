/*
 * Holds one team member's species id, aspect strings, shiny flag, item string and set string.
 */
package com.dorsalio.deltaclient.network.gyms

data class GymTeamsMember(
    val speciesId: String,
    val aspects: List<String>,
    val shiny: Boolean,
    val item: String,
    val set: String,
)
