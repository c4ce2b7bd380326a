/*
 * Decides whether a shiny Pokémon entity is the local player's own Pokémon appearing in a battle
 * during a run, so its wild-shiny effects can be skipped. isOwnRunBattleCopy reads the run state,
 * the entity and the client battle, and then hands the result to the pure predicate skip. Entities
 * that match are remembered in a weak set, so later calls return at once.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.animations.MoveTileOnscreenAnimation
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic
import net.minecraft.class_310

/**
 * Delta Client: during a run, the player's own shiny Pokémon must not play the
 * wild-shiny effects on its battle copy.
 *
 * Detection:
 *  1. Run phase — read the client-replicated [AdventureHudState].
 *  2. Own encounter — an unowned entity whose pokemon uuid is in the local
 *     player's battle team, or among the active pokemon (and tile-swap
 *     animation targets) of the player's battle side.
 */
object RogueOwnShiny {
    // Entities already identified as own battle copies; held weakly and
    // cleared once the run is no longer active.
    private val quiet = Collections.newSetFromMap(WeakHashMap<PokemonEntity, Boolean>())

    /**
     * For a non-shiny entity the check stops here, so isOwnRunBattleCopy is never called and
     * nothing is cached.
     */
    @JvmStatic
    fun skipWildShinyEffects(entity: PokemonEntity): Boolean =
        entity.pokemon.shiny && isOwnRunBattleCopy(entity)

    @JvmStatic
    fun isOwnRunBattleCopy(entity: PokemonEntity): Boolean {
        if (!AdventureHudState.active) {
            // The cache is emptied only when a call arrives after the run has ended. Nothing
            // clears it in the background.
            if (quiet.isNotEmpty()) quiet.clear()
            return false
        }
        // Any entity for which method_6139() returns a value is rejected before the cache is
        // checked.
        if (entity.method_6139() != null) return false
        // A cached entity returns true without checking the battle again.
        if (quiet.contains(entity)) return true
        // A missing player, battle or actor yields false, and that result is not cached.
        val player = class_310.method_1551().field_1724 ?: return false
        val battle = CobblemonClient.battle ?: return false
        val actor = battle.getParticipatingActor(player.method_5667()) ?: return false
        val ownTeam = actor.pokemon.map { it.uuid }
        // If walking the side's actors throws, the list falls back to empty, and only a match in
        // ownTeam can still succeed.
        val sideActive = runCatching {
            actor.side.actors.flatMap { sideActor ->
                sideActor.activePokemon.flatMap { active ->
                    listOfNotNull(active.battlePokemon?.uuid) +
                        active.animations
                            .filterIsInstance<MoveTileOnscreenAnimation>()
                            .mapNotNull { it.swappedPokemon?.uuid }
                }
            }
        }.getOrDefault(emptyList())
        // runActive and hasOwner are constant here because both were already checked above. Only
        // true results are added to quiet.
        return skip(
            runActive = true,
            hasOwner = false,
            pokemonUuid = entity.pokemon.uuid,
            ownTeam = ownTeam,
            sideActive = sideActive
        ).also { if (it) quiet.add(entity) }
    }

    /**
     * Holds no client state. For example, with runActive true, no owner, and a uuid in sideActive
     * but not in ownTeam, it returns true.
     */
    internal fun skip(
        runActive: Boolean, hasOwner: Boolean, pokemonUuid: UUID,
        ownTeam: Collection<UUID>, sideActive: Collection<UUID>
    ): Boolean =
        runActive && !hasOwner && (pokemonUuid in ownTeam || pokemonUuid in sideActive)
}
