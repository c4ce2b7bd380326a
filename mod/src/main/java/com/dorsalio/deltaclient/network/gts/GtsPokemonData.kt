package com.dorsalio.deltaclient.network.gts

/**
 * Pokemon data sent to the GTS.
 */
data class GtsPokemonData(
    // Identity
    val speciesId: String,
    val name: String,
    val aspects: List<String>,
    val skin: String?,
    val labels: List<String>,
    // Stats
    val gender: String,
    val level: Int,
    val primaryType: String,
    val secondaryType: String?,
    val teraType: String,
    val caughtBall: String,
    val caughtBallId: String?,
    // Held item
    val heldItem: String?,
    val heldItemId: String?,
    val heldItemServerItemId: String?,
    val heldItemCustomModelData: Int?,
    // Abilities & nature
    val ability: String,
    val hiddenAbility: Boolean,
    val nature: String,
    // Scale & conditions
    val size: Double,
    val neutered: Boolean,
    // IVs
    val ivs: List<Int>,
    // Moves
    val moves: List<String>,
    // Special flags
    val ttCharges: Int?,
    val celebiSummoned: Boolean?,
    val pecharuntUses: Int?,
    // Summary data
    val summary: GtsSummaryData
)
