/*
 * Sends one evolution display to the client for a Pokémon. The Evolution constructor builds the
 * display by applying the evolution's result to a clone, and `EVOLUTION_DISPLAY` listeners may
 * then swap the display out. `encodeValue` and `decodeDisplay` must use the same field order: id,
 * species identifier, aspects. `set` appends the decoded display to the Pokémon's client evolution
 * proxy.
 */
package com.dorsalio.deltaclient.network

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionDisplayEvent
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution
import com.cobblemon.mod.common.api.pokemon.evolution.EvolutionDisplay
import com.cobblemon.mod.common.net.messages.client.PokemonUpdatePacket
import com.cobblemon.mod.common.net.messages.client.pokemon.update.SingleUpdatePacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.cobblemon.mod.common.util.readIdentifier
import com.cobblemon.mod.common.util.readString
import com.cobblemon.mod.common.util.writeIdentifier
import com.cobblemon.mod.common.util.writeString
import com.cobblemon.mod.common.util.cobblemonResource
import io.netty.buffer.ByteBuf
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_5455
import net.minecraft.class_9129

class DeltaAddEvolutionPacket(
        pokemon: () -> Pokemon,
        value: EvolutionDisplay
) : SingleUpdatePacket<EvolutionDisplay, DeltaAddEvolutionPacket>(pokemon, value) {

    override val id: class_2960 = ID

    /**
     * The Pokémon is wrapped in a lambda that always returns it, to match the primary constructor.
     */
    constructor(pokemon: Pokemon, value: Evolution, registryAccess: class_5455) : this(
        { pokemon },
        value.convertToDisplay(pokemon, registryAccess)
    )

    override fun encodeValue(buffer: class_9129) {
        value.encode(buffer)
    }

    override fun set(pokemon: Pokemon, value: EvolutionDisplay) {
        // `set` adds the display and does not replace the existing ones.
        pokemon.evolutionProxy.client().add(value)
    }

    companion object {

        val ID = cobblemonResource("add_evolution")

        /**
         * `decodePokemon` must read before `decodeDisplay` so the reads follow the buffer's order.
         */
        fun decode(buffer: class_9129) = DeltaAddEvolutionPacket(
            PokemonUpdatePacket.decodePokemon(buffer),
            decodeDisplay(buffer)
        )

        internal fun Evolution.convertToDisplay(pokemon: Pokemon, registryAccess: class_5455): EvolutionDisplay {
            // `result.apply` runs on the clone, not on the `pokemon` passed in.
            val result = pokemon.clone(registryAccess = registryAccess).also(this.result::apply)
            val expectedDisplay = DeltaEvolutionDisplay(this.id, result)
            val event = EvolutionDisplayEvent(result, expectedDisplay, this)
            CobblemonEvents.EVOLUTION_DISPLAY.emit(event)
            // Listeners may replace `event.display`. Whatever it holds after `emit` is what gets
            // sent.
            return event.display
        }

        internal fun EvolutionDisplay.encode(buffer: class_9129) {
            buffer.writeString(id)
            buffer.writeIdentifier(species.resourceIdentifier)
            // The aspects are written as a collection of strings, which `method_34066` reads back
            // as a list.
            buffer.method_34062(
                aspects
            ) { pb: class_2540, value: String -> pb.writeString(value) }
        }

        internal fun decodeDisplay(buffer: class_9129): EvolutionDisplay = DeltaEvolutionDisplay(
            id = buffer.readString(),
            species = PokemonSpecies.getByIdentifier(buffer.readIdentifier()) ?: Species(),
            aspects = buffer.method_34066(ByteBuf::readString).toSet()
        )

    }

}
