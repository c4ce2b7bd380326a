/*
 * Plays Cobblemon shiny particle effects on nearby Pokémon entities with the "radiant" aspect,
 * once per call to tick. tick collects Pokémon in a box around the player, skips those failing the
 * method_5701 check or lacking the aspect, and keeps one State per entity in a weak map. Unowned
 * radiants get a throttled ambient sparkle and a one-shot ring, and any radiant the player looks
 * at gets a look-at sparkle. Both sparkles share one cooldown timestamp, and clear wipes every
 * State so rings and cooldowns restart.
 */
package com.dorsalio.deltaclient.effects

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.isLookingAt
import com.dorsalio.deltaclient.battle.RogueOwnShiny
import java.util.WeakHashMap
import net.minecraft.class_238
import net.minecraft.class_310

/**
 * Client-side driver for "radiant" aspect particle effects: the wild ring, the overworld ambient
 * sparkle, and the look-at sparkle.
 */
object RadiantEffects {

    /**
     * A new State has lastAmbient 0, so its first eligible sparkle fires at once because the
     * elapsed time far exceeds 3500 ms.
     */
    private const val AMBIENT_COOLDOWN_MS = 3500L
    private const val LOOK_AT_RANGE = 16.0

    private class State {
        var ringed = false
        var lastAmbient = 0L
    }

    /**
     * Weak keys let a State be dropped once its entity is no longer referenced elsewhere.
     */
    private val states = WeakHashMap<PokemonEntity, State>()

    fun clear() {
        states.clear()
    }

    fun tick(client: class_310) {
        if (client.method_1493()) {
            return
        }
        val player = client.field_1724 ?: return
        val level = client.field_1687 ?: return
        val ambientQuitRange = Cobblemon.config.shinyNoticeParticlesDistance
        // The scan must cover both checks, e.g. notice distance 24 gives max(24, 16) = 24.
        val scanRange = maxOf(ambientQuitRange, LOOK_AT_RANGE)

        val nearby = level.method_18467(
            PokemonEntity::class.java,
            class_238.method_30048(player.method_19538(), scanRange * 2, scanRange * 2, scanRange * 2)
        )
        for (entity in nearby) {
            if (entity.method_5701() || !entity.aspects.contains("radiant")) {
                continue
            }
            val delegate = entity.delegate as? PokemonClientDelegate ?: continue
            val state = states.getOrPut(entity) { State() }
            val now = System.currentTimeMillis()
            val dist = player.method_19538().method_1022(entity.method_19538())

            // Unowned radiants within notice range get the ambient sparkle and a one-time ring.
            if (entity.method_6139() == null && !RogueOwnShiny.isOwnRunBattleCopy(entity)) {
                if (dist <= ambientQuitRange) {
                    if (!entity.isBattling && now - state.lastAmbient > AMBIENT_COOLDOWN_MS) {
                        delegate.playShinyEffect("cobblemon:shiny_sparkle_ambient_wild_s")
                        state.lastAmbient = now
                    }
                    // If the player-side check blocks the ring, ringed stays false and the ring is
                    // retried on a later tick.
                    if (!state.ringed) {
                        if (!player.method_7325()) {
                            delegate.playShinyEffect("cobblemon:wild_shiny_ring_s")
                            state.ringed = true
                        }
                    }
                } else {
                    // Leaving notice range re-arms the ring, so it plays again on the next
                    // approach.
                    state.ringed = false
                }
            }

            // Owned radiants qualify here too; sharing lastAmbient means a look-at sparkle also
            // delays the wild ambient sparkle by 3.5 s.
            if (!player.method_7325() && !entity.method_5685().contains(player) &&
                dist <= LOOK_AT_RANGE && player.isLookingAt(entity) &&
                now - state.lastAmbient > AMBIENT_COOLDOWN_MS
            ) {
                delegate.playShinyEffect("cobblemon:ambient_shiny_sparkle_s")
                state.lastAmbient = now
            }
        }
    }
}
