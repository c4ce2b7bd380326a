/*
 * Immutable record of one value's id and display name, with its use count.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentUsageValue(
    val id: String,
    val displayName: String,
    val uses: Int
)
