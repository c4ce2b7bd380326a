/*
 * Checks that a wild entity with the radiant aspect near the player plays the sparkle and ring
 * effects once each, and that a plain one or a distant one plays none. Each entity is spawned into
 * the client world at a set x. The effects each one played are read from its PokemonClientDelegate
 * after a few host ticks.
 */
package com.dorsalio.deltaclient.effects

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.UUID

class RadiantEffectsTest {
    private val host = StandInHost.start()

    private fun pokemonAt(x: Double, aspects: Set<String>): PokemonEntity {
        // The name and both 20s are the same for every entity; only the aspect set differs.
        val pokemon = Pokemon(UUID.randomUUID(), class_2561.method_43470("Eevee"), 20, 20).also { it.aspects = aspects }
        return PokemonEntity(host.client().field_1687, pokemon).also {
            it.method_5814(x, 0.0, 0.0)
            host.client().field_1687.method_8649(it)
        }
    }

    /**
     * Casts the entity's delegate; a delegate of another type throws ClassCastException.
     */
    private fun PokemonEntity.sparkles() = (delegate as PokemonClientDelegate).shinyEffectsPlayed

    @Test
    fun `a wild radiant near the player sparkles once and rings once, a plain one and a far one don't`() {
        host.client().field_1724.method_5808(0.0, 0.0, 0.0, 0f, 90f)
        val radiant = pokemonAt(5.0, setOf("radiant"))
        val plain = pokemonAt(6.0, emptySet())
        // Same aspect as the first, but 40 along x, so only the distance differs from the radiant
        // one.
        val far = pokemonAt(40.0, setOf("radiant"))
        // Three ticks give repeated chances to play, yet each list must hold each effect once,
        // sparkle before ring.
        host.tick(3)
        assertEquals(listOf("cobblemon:shiny_sparkle_ambient_wild_s", "cobblemon:wild_shiny_ring_s"), radiant.sparkles())
        assertEquals(emptyList<String>(), plain.sparkles())
        assertEquals(emptyList<String>(), far.sparkles())
    }
}
