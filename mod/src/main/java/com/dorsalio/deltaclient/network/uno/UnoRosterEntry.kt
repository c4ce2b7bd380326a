package com.dorsalio.deltaclient.network.uno

import java.util.UUID

/** One seat's identity as the whole table sees it — no hands, no scores, no card counts. */
data class UnoRosterEntry(
    val displayName: String,
    /** Player's UUID, if the seat has one. */
    val playerUuid: UUID?,
    /** Bot identifier, if the seat has one. */
    val botId: String?,
    val aiControlled: Boolean,
)
