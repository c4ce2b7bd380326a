// Stand-in for Cobblemon's PokemonUpdatePacket (an update to one of the client's Pokémon): only the
// members this mod calls or overrides. The Pokémon travels as its uuid and is found among the
// client's Pokémon when the update is applied.
package com.cobblemon.mod.common.net.messages.client

import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_9129

abstract class PokemonUpdatePacket<T : PokemonUpdatePacket<T>>(val pokemon: () -> Pokemon) : NetworkPacket<T> {
    /** Applies the update to its Pokémon (the client handler's part). */
    abstract fun applyToPokemon()

    fun encodePokemon(buffer: class_9129) {
        buffer.method_10797(pokemon().uuid)
    }

    companion object {
        fun decodePokemon(buffer: class_9129): () -> Pokemon {
            val uuid = buffer.method_10790()
            return { CobblemonClient.pokemon.getValue(uuid) }
        }
    }
}
