/*
 * Holds a named player's UUID, seconds since last seen and group names.
 */
package com.dorsalio.deltaclient.network.gyms

import java.util.UUID

data class Elite4AdminHolder(
    val name: String,
    val uuid: UUID,
    val lastSeenSecondsAgo: Long,
    val groups: List<String>,
)
