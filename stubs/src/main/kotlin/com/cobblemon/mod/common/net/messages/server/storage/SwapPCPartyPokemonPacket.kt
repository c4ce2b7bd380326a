// Stand-in for Cobblemon's SwapPCPartyPokemonPacket (swap a party and a PC Pokémon): only the members this mod calls.
package com.cobblemon.mod.common.net.messages.server.storage

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import java.util.UUID

data class SwapPCPartyPokemonPacket(val partyPokemonId: UUID, val partyPosition: PartyPosition, val pcPokemonId: UUID, val pcPosition: PCPosition) {
    fun sendToServer() = CobblemonNetwork.sendToServer(this)
}
