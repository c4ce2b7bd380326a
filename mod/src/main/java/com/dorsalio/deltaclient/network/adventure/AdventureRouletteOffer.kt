/*
 * Describes one roulette choice; description and tier default to empty and -1.
 */
package com.dorsalio.deltaclient.network.adventure

data class AdventureRouletteOffer(
    val id: String,
    val name: String,
    val itemId: String,
    val description: String = "",
    val tier: Int = -1,
)
