/*
 * Holds one lab infusion choice as plain immutable values, with no logic.
 */
package com.dorsalio.deltaclient.network.ultraspace

data class WickeLabInfusionOption(
    val id: Int,
    val lux: Long,
    val bonusPercent: Int,
    val shinyDenominator: Int,
    val atomChance: Double,
)
