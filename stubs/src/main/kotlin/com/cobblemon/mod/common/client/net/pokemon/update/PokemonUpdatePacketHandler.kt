// Stand-in for Cobblemon's client handler of Pokémon updates: only the members this mod calls. It
// applies each update to its Pokémon.
package com.cobblemon.mod.common.client.net.pokemon.update

import com.cobblemon.mod.common.api.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.PokemonUpdatePacket
import net.minecraft.class_310

class PokemonUpdatePacketHandler<T : PokemonUpdatePacket<T>> : ClientNetworkPacketHandler<T> {
    override fun handle(packet: T, client: class_310) = packet.applyToPokemon()
}
