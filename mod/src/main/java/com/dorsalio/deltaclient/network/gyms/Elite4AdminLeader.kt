/*
 * Describes one leader: name, optional UUID, battles done and won, seconds since last seen, group
 * flag and stale group names.
 */
package com.dorsalio.deltaclient.network.gyms

import java.util.UUID

data class Elite4AdminLeader(
    val name: String,
    val uuid: UUID?,
    val battlesDone: Int,
    val battlesWon: Int,
    val lastSeenSecondsAgo: Long,
    val hasGroup: Boolean,
    val staleGroups: List<String>,
)
