/*
 * Holds a HUD buff's name, description and tier as plain data.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureHudBuff(val name: String, val description: String, val tier: Int)
