/*
 * Holds one move's timing, range and projectile values, keyed by the owning Pokémon's UUID;
 * RealtimeMoveSummaryPacket writes and reads these fields in declaration order.
 */
package com.dorsalio.deltaclient.network.battle.realtime

import java.util.UUID

data class RealtimeMoveSummaryEntry(
    val pokemonId: UUID,
    val moveId: String,
    val baseCooldownTicks: Int,
    val cooldownTicks: Int,
    val windUpTicks: Int,
    val executionTicks: Int,
    val minRange: Double,
    val actionRange: Double,
    val delivery: String,
    val projectileSpeedBlocksPerTick: Double,
    val projectileRadius: Double,
)
