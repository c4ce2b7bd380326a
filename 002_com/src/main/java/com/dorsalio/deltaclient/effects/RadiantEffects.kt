/*
 * Each client tick, this scans nearby Pokemon entities that carry the "radiant" aspect and plays
 * shiny particle effects on them through their client delegate. It keeps a per-entity State in a
 * weak map, recording the time of the last sparkle and whether the ring effect has already played.
 * Entities for which method_6139 returns null get an ambient sparkle and a one-time ring within
 * notice range. Any entity gets a sparkle when the player looks at it within 16 blocks. clear()
 * wipes all state.
 */
package com.dorsalio.deltaclient.effects

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.isLookingAt
import net.minecraft.class_238
import net.minecraft.class_310
import java.util.WeakHashMap
import kotlin.math.max

/** Particle shimmer for radiant Pokemon nearby. */
object RadiantEffects {
    /**
     * Both sparkle paths read and write the same lastAmbient field, so this one cooldown limits
     * them together.
     */
    private const val AMBIENT_COOLDOWN_MS = 3_500L
    private const val LOOK_AT_RANGE = 16.0
    private class State {
        var lastAmbient = 0L
        var ringed = false
    }

    fun tick(client: class_310) {
        if (client.method_1493()) return
        val player = client.field_1724 ?: return
        val level = client.field_1687 ?: return
        val noticeRange = Cobblemon.config.shinyNoticeParticlesDistance
        // The scan box must cover both checks, so it uses the larger range. For example, a notice
        // distance of 24 scans 24, but the look-at sparkle still needs 16 or less.
        val scanRange = max(noticeRange, LOOK_AT_RANGE)

        for (entity in level.method_18467(PokemonEntity::class.java,
            class_238.method_30048(player.method_19538(), scanRange * 2, scanRange * 2, scanRange * 2))) {
            if (entity.method_5701() || !entity.aspects.contains("radiant")) continue
            val delegate = entity.delegate as? PokemonClientDelegate ?: continue
            // On first sight an entity gets fresh state, so its first ambient sparkle passes the
            // cooldown right away.
            val state = states.getOrPut(entity) { State() }
            val now = System.currentTimeMillis()
            val distance = player.method_19538().method_1022(entity.method_19538())

            if (entity.method_6139() == null) {
                if (distance <= noticeRange) {
                    if (!entity.isBattling && now - state.lastAmbient > AMBIENT_COOLDOWN_MS) {
                        delegate.playShinyEffect("cobblemon:shiny_sparkle_ambient_wild_s")
                        state.lastAmbient = now
                    }
                    if (!state.ringed && !player.method_7325()) {
                        delegate.playShinyEffect("cobblemon:wild_shiny_ring_s")
                        state.ringed = true
                    }
                } else {
                    // Resetting only outside notice range means the ring replays once each time
                    // the entity comes back into range, not on every tick.
                    state.ringed = false
                }
            }

            if (!player.method_7325()
                && !entity.method_5685().contains(player)
                && distance <= LOOK_AT_RANGE
                && player.isLookingAt(entity)
                && now - state.lastAmbient > AMBIENT_COOLDOWN_MS) {
                delegate.playShinyEffect("cobblemon:ambient_shiny_sparkle_s")
                state.lastAmbient = now
            }
        }
    }

    /**
     * Weak keys let entities that have left the world be collected without an explicit removal.
     */
    private val states = WeakHashMap<PokemonEntity, State>()

    fun clear() = states.clear()
}
