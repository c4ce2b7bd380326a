/*
 * Name and description of one restriction carried in HUD state packets.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureHudRestriction(val name: String, val description: String)
