/*
 * Holds one difficulty tier, whose fields the packet codec reads positionally in this declared
 * order.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureDifficultyTier(
  val index: Int,
  val token: String,
  val name: String,
  val scoreBonusPercent: Int,
  val dpRequired: Int,
  val previousTierPicks: Int,
  val requiresAll: Boolean)
