/*
 * Holds one player's identity, starter species, aspects, perk and team. EMPTY fills the packet's
 * default self and partner.
 */
package com.dorsalio.deltaclient.network.adventure

import java.util.UUID

data class AdventureAttemptPlayer(
    val uuid: java.util.UUID,
    val name: String,
    val starterSpeciesId: String,
    val starterAspects: List<String>,
    val starterPerk: Int,
    val team: List<AdventureTeamMember>
) {
    companion object {
        val EMPTY = AdventureAttemptPlayer(UUID(0, 0), "", "", emptyList(), -1, emptyList())
    }
}
