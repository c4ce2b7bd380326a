/*
 * Holds one restriction, whose fields the packet codec reads positionally in this order.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureDifficultyRestriction(
  val token: String,
  val name: String,
  val description: String,
  val tier: Int,
  val dp: Int)
