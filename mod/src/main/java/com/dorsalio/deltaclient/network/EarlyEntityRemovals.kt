/*
 * Keeps two fastutil int-to-int maps keyed by entity id. record and consume pair up within one
 * tick: N records allow exactly N successful consumes. endClientTick must run once per client
 * tick, after which no earlier record can be consumed. On each call it also counts down every
 * tracked projectile.
 */
package com.dorsalio.deltaclient.network

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap
import net.minecraft.class_310

/**
 * Counts entity removals recorded during the current client tick (cleared at the end of
 * every tick), and discards tracked boss projectiles that are still present after a
 * fixed number of ticks.
 */
object EarlyEntityRemovals {

    /**
     * Unknown ids read as fastutil's default value 0, which consume treats as nothing recorded.
     */
    private val removedIds = Int2IntOpenHashMap()
    private val lateBossProjectileTicks = Int2IntOpenHashMap()
    private const val LATE_BOSS_PROJECTILE_LIFETIME_TICKS = 60

    fun record(entityId: Int) {
        removedIds.addTo(entityId, 1)
    }

    fun consume(entityId: Int): Boolean {
        val remaining = removedIds.get(entityId)
        if (remaining <= 0) return false
        // Example: two records store 2; the first consume stores 1, the second removes the key,
        // and a third returns false.
        if (remaining == 1) {
            removedIds.remove(entityId)
        } else {
            removedIds.put(entityId, remaining - 1)
        }
        return true
    }

    /**
     * Tracking an already tracked id restarts its countdown at the full lifetime.
     */
    fun trackLateBossProjectile(entityId: Int) {
        lateBossProjectileTicks.put(entityId, LATE_BOSS_PROJECTILE_LIFETIME_TICKS)
    }

    fun endClientTick(client: class_310) {
        if (removedIds.isNotEmpty()) {
            removedIds.clear()
        }

        if (lateBossProjectileTicks.isEmpty()) return
        val level = client.field_1687
        // With no level, no entity can be looked up, so all tracking is dropped.
        if (level == null) {
            lateBossProjectileTicks.clear()
            return
        }

        // Keys are copied first so entries can be removed during the loop.
        for (entityId in lateBossProjectileTicks.keys.toIntArray()) {
            val entity = level.method_8469(entityId)
            if (entity == null) {
                lateBossProjectileTicks.remove(entityId)
                continue
            }

            // Tracked at 60, the count reaches 0 on the sixtieth call, when method_31472 is called
            // on the entity.
            val remainingTicks = lateBossProjectileTicks.get(entityId) - 1
            if (remainingTicks <= 0) {
                entity.method_31472()
                lateBossProjectileTicks.remove(entityId)
            } else {
                lateBossProjectileTicks.put(entityId, remainingTicks)
            }
        }
    }
}
