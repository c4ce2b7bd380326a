package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.cobblemonResource
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import net.minecraft.class_2960

/**
 * Swaps a battling Pokémon's model for Cobblemon's Substitute model while it has a substitute.
 */
object SubstituteRenderTracker {

    @JvmField
    val SUBSTITUTE: class_2960 = cobblemonResource("substitute")


    @JvmStatic
    fun shouldRenderAsSubstitute(entity: PokemonEntity): Boolean {
        // Entities that aren't battling can't have a substitute, so the actor scan is skipped.
        if (!entity.isBattling) return false
        val uuid = entity.pokemon.uuid
        // Scans every tracked battle's actors. Any actor with this Pokémon's UUID and an active
        // substitute is enough.
        return DeltaBattleInformationRepository.actors.values.any { actors ->
            actors.any { it.uuid == uuid && it.hasSubstitute }
        }
    }

    /**
     * Leaves the real model id untouched unless the substitute applies.
     */
    @JvmStatic
    fun resolveModelId(entity: PokemonEntity, realId: class_2960): class_2960 =
        if (shouldRenderAsSubstitute(entity)) SUBSTITUTE else realId

    /**
     * The Substitute model's texture for the entity's render state, or null if it isn't rendered as a substitute.
     */
    @JvmStatic
    fun substituteTextureOrNull(entity: PokemonEntity): class_2960? {
        if (!shouldRenderAsSubstitute(entity)) return null
        // The texture is resolved against the Substitute model using this entity's render state,
        // not the real species.
        return VaryingModelRepository.getTexture(SUBSTITUTE, entity.delegate as PokemonClientDelegate)
    }
}
