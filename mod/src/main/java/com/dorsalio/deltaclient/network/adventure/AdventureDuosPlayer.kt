package com.dorsalio.deltaclient.network.adventure

import java.util.UUID

/** One player in an Adventure Duos roster. */
data class AdventureDuosPlayer(
    val uuid: UUID,
    val name: String,
    val leader: Boolean,
    val you: Boolean,
    val joined: Boolean,
    val ready: Boolean,
    val pick: String = ""
)
