package com.dorsalio.deltaclient.network.ranked

import java.util.UUID

/**
 * Holds one ladder row: rank, name, UUID, ELO and the win and loss counts.
 */
data class LadderEntry(
    val rank: Int,
    val name: String,
    val uuid: UUID,
    val elo: Int,
    val wins: Int,
    val losses: Int,
)
