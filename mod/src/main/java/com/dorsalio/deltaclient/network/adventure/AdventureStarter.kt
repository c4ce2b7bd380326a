/*
 * Immutable value describing one starter's ability, nature, moves and level-upgrade counts,
 * together with their prices.
 */
package com.dorsalio.deltaclient.network.adventure

/**
 * Omitting the last three arguments yields tier 1, unlocked, with a zero unlock price.
 */
data class AdventureStarter(
    val speciesId: String,
    val aspects: List<String>,
    val levelUpgrades: Int,
    val maxLevelUpgrades: Int,
    val abilityId: String,
    val abilityName: String,
    val abilityDescription: String,
    val abilityOwned: Boolean,
    val abilityPrice: Long,
    val nature: String,
    val currentMoves: List<String>,
    val customMoveCount: Int,
    val levelPrice: Long,
    val movePrice: Long,
    val naturePrice: Long,
    val tier: Int = 1,
    val unlocked: Boolean = true,
    val unlockPrice: Long = 0L
)
