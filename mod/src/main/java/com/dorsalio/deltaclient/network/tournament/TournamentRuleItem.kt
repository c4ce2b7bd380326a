/*
 * Immutable rule-item record in which only serverItemId may be null.
 */
package com.dorsalio.deltaclient.network.tournament

data class TournamentRuleItem(
    val rawId: String,
    val displayName: String,
    val iconItem: String,
    val iconData: Int,
    val serverItemId: String?,
)
