// Stand-in for Cobblemon's SingleUpdatePacket (an update that sets one value on a Pokémon): only the
// members this mod calls or overrides. The Pokémon comes first on the wire, then the value.
package com.cobblemon.mod.common.net.messages.client.pokemon.update

import com.cobblemon.mod.common.net.messages.client.PokemonUpdatePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_9129

abstract class SingleUpdatePacket<V, T : SingleUpdatePacket<V, T>>(pokemon: () -> Pokemon, val value: V) : PokemonUpdatePacket<T>(pokemon) {
    abstract fun encodeValue(buffer: class_9129)

    abstract fun set(pokemon: Pokemon, value: V)

    override fun encode(buffer: class_9129) {
        encodePokemon(buffer)
        encodeValue(buffer)
    }

    override fun applyToPokemon() = set(pokemon(), value)
}
