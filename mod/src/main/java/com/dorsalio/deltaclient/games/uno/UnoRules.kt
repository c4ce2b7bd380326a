package com.dorsalio.deltaclient.games.uno

/**
 * The rule toggles of a round.
 */
data class UnoRules(
    /** Auto-draw until playable. */
    val drawToMatch: Boolean = true,
    /** A drawn penalty may be aimed at another seat instead of the drawer. */
    val targetedDraws: Boolean = true,
)
