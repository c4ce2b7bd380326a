package com.dorsalio.deltaclient.network.raid

import java.util.UUID

/** One player row in the client raid-status overlay. */
data class RaidHudPlayer(
    val uuid: UUID,
    val name: String,
    val alive: Boolean,
)
