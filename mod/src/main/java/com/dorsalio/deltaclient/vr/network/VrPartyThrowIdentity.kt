package com.dorsalio.deltaclient.vr.network

import java.nio.charset.StandardCharsets
import java.util.UUID

/** Derives a stable display UUID for a player's party throw request. */
object VrPartyThrowIdentity {
    /**
     * This is a name-based UUID, so the same player and request always give the same display id.
     */
    fun displayId(playerId: UUID, requestId: UUID): UUID {
        val bytes = "deltaclient:vr_party_throw:$playerId:$requestId".toByteArray(StandardCharsets.UTF_8)
        return UUID.nameUUIDFromBytes(bytes)
    }
}
