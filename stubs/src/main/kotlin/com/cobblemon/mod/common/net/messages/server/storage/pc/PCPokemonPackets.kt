// Stand-in for Cobblemon's PC move packets (client to server): only the members this mod calls.
// Sending records the packet with the stand-in network.
package com.cobblemon.mod.common.net.messages.server.storage.pc

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import java.util.UUID

data class MovePCPokemonPacket(val pokemonId: UUID, val oldPosition: PCPosition, val newPosition: PCPosition) {
    fun sendToServer() = CobblemonNetwork.sendToServer(this)
}

data class MovePCPokemonToPartyPacket(val pokemonId: UUID, val pcPosition: PCPosition, val partyPosition: PartyPosition?) {
    fun sendToServer() = CobblemonNetwork.sendToServer(this)
}
