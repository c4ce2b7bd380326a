// Stand-in for Cobblemon's Pokemon: only the members this mod calls.
package com.cobblemon.mod.common.pokemon

import java.util.UUID
import com.cobblemon.mod.common.pokemon.evolution.EvolutionProxy
import net.minecraft.class_5250
import net.minecraft.class_5455

class Pokemon(val uuid: UUID, private val name: class_5250, var currentHealth: Int, var hp: Int) {
    var shiny = false

    /** The species: a blank one until the host or an evolution sets one. */
    var species = Species()

    /** The form: the species' form for the aspects. */
    val form: FormData get() = species.getForm(aspects)

    /** The aspects. */
    var aspects: Set<String> = emptySet()

    /** The scale the form's base scale is multiplied by. */
    var effectiveScale: Float = 1f

    fun getDisplayName(): class_5250 = name

    fun isFainted(): Boolean = currentHealth <= 0

    var level = 1

    /** The ball it was caught in. */
    var caughtBall: com.cobblemon.mod.common.pokeball.PokeBall = com.cobblemon.mod.common.api.pokeball.PokeBalls.POKE_BALL

    /** Whether it is out in the world (sent out) or not. */
    var state: com.cobblemon.mod.common.pokemon.activestate.PokemonState =
        com.cobblemon.mod.common.pokemon.activestate.InactivePokemonState()

    /** Set by the host for a Pokémon that belongs to no trainer. */
    var wild = false

    fun isWild(): Boolean = wild

    /** The owning player's id; null for a Pokémon that belongs to no player. */
    var ownerUUID: UUID? = null

    /** Its entity while it is sent out. */
    val entity: com.cobblemon.mod.common.entity.pokemon.PokemonEntity?
        get() = (state as? com.cobblemon.mod.common.pokemon.activestate.SentOutState)?.entity

    /** Whether it may stand on the ground block: any block that is not air. */
    fun isPositionSafe(world: net.minecraft.class_1937, pos: net.minecraft.class_2338): Boolean =
        !world.method_8320(pos).method_26215()

    /**
     * Sends it out at the position: its entity joins the level, then the mutation runs on it, then
     * it is out. A mutation that throws aborts the send-out: the future fails and it stays in.
     */
    fun sendOutWithAnimation(
        source: net.minecraft.class_1309,
        level: net.minecraft.class_3218,
        position: net.minecraft.class_243,
        mutation: (com.cobblemon.mod.common.entity.pokemon.PokemonEntity) -> Unit = {}
    ): java.util.concurrent.CompletableFuture<com.cobblemon.mod.common.entity.pokemon.PokemonEntity> {
        val entity = com.cobblemon.mod.common.entity.pokemon.PokemonEntity(level, this)
        entity.method_33574(position)
        level.method_8649(entity)
        return try {
            mutation(entity)
            state = com.cobblemon.mod.common.pokemon.activestate.SentOutState(entity)
            java.util.concurrent.CompletableFuture.completedFuture(entity)
        } catch (failure: Exception) {
            java.util.concurrent.CompletableFuture.failedFuture(failure)
        }
    }

    /** What is needed to draw it: species and aspects. */
    fun asRenderablePokemon(): RenderablePokemon = RenderablePokemon(species, aspects)

    val evolutionProxy = EvolutionProxy()

    /** A copy of this Pokémon's own state (the stand-in reads nothing from the registries). */
    fun clone(registryAccess: class_5455): Pokemon =
        Pokemon(uuid, name, currentHealth, hp).also {
            it.shiny = shiny
            it.species = species
            it.aspects = aspects
        }

    /** The name shown; the flag asks for a title beside it, which the stand-in has none of. */
    fun getDisplayName(withTitle: Boolean): class_5250 = name

    /** Whether it is an alpha. */
    var isAlpha = false

    /** Its size: the scale its form is drawn at, 1 for normal. */
    var scaleModifier = 1f

    companion object {
        /** Reads the Pokémon a server sent (its id and health, as plain data) and writes it back. */
        @JvmField
        val CLIENT_CODEC: com.mojang.serialization.Codec<Pokemon> = com.mojang.serialization.Codec.of(
            { pokemon -> mapOf("UUID" to pokemon.uuid.toString(), "CurrentHealth" to pokemon.currentHealth, "Health" to pokemon.hp) },
            { data ->
                val tag = data as Map<*, *>
                Pokemon(UUID.fromString(tag["UUID"] as String), net.minecraft.class_2561.method_43473(), (tag["CurrentHealth"] as Number).toInt(), (tag["Health"] as Number).toInt())
            },
        )
    }
}
