/*
 * Holds one move slot's cooldown and availability, with readiness given in ticks.
 */
package com.dorsalio.deltaclient.network.battle.realtime

data class RealtimeBattleMoveState(
    val slot: Int,
    val moveId: String,
    val readyAtTick: Long,
    val totalCooldownTicks: Int,
    val enabled: Boolean,
    val disabledReason: String,
)
