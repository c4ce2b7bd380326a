/*
 * Computes per-frame spin angles for cosmetics, keeping one State per entity in a WeakHashMap so
 * that an entry can go once its entity is collected. angle works out the entity's speed in blocks
 * per second from its last-tick movement, and State.advance eases rps toward a target scaled by
 * that speed while adding to the angle.
 */
package com.dorsalio.deltaclient.cosmetic

import net.minecraft.class_1297
import java.util.WeakHashMap
import kotlin.math.exp
import kotlin.math.sqrt

/**
 * Eases a cosmetic's spin toward a target revolutions-per-second tied to the wearer's movement speed.
 */
object CosmeticSpin {

    class State {
        var time = Double.NaN
            private set
        var rps = 0.0
            private set
        var angle = 0.0
            private set

        fun advance(nowTicks: Double, speedBps: Double, idleRps: Double, maxRps: Double, fullSpeedBps: Double, spinUpSeconds: Double): Double {
            // With idle 0.2, max 1.0, full speed 8 and speed 4, frac is 0.5, giving a target of
            // 0.6 rps; a fullSpeedBps of zero or less always targets max.
            val frac = if (fullSpeedBps > 0.0) (speedBps / fullSpeedBps).coerceIn(0.0, 1.0) else 1.0
            val target = idleRps + (maxRps - idleRps) * frac
            if (time.isNaN()) {
                time = nowTicks
                rps = target
                return angle
            }
            // The gap is clamped to 0–2 ticks before it becomes seconds, so a stall or a backward
            // clock can't cause a large jump.
            val dt = (nowTicks - time).coerceIn(0.0, 2.0) / 20.0
            time = nowTicks
            // With spinUpSeconds 0.5 and dt 0.05, rps closes about 9.5% of the gap to its target.
            rps = if (spinUpSeconds > 0.0) rps + (target - rps) * (1.0 - exp(-dt / spinUpSeconds)) else target
            angle = (angle + rps * 360.0 * dt) % 360.0
            return angle
        }
    }

    private val states = WeakHashMap<class_1297, State>()

    /** Spin angle (degrees) for this frame. Reads/updates the entity's spin state, or free-runs when null. */
    fun angle(
        entity: class_1297?,
        partialTicks: Float,
        idleRps: Double,
        maxRps: Double,
        fullSpeedBps: Double,
        spinUpSeconds: Double,
    ): Double {
        if (entity == null) return System.nanoTime() / 1e9 * idleRps * 360.0 % 360.0
        val now = entity.field_6012.toDouble() + partialTicks
        val dx = entity.method_23317() - entity.field_6014
        val dy = entity.method_23318() - entity.field_6036
        val dz = entity.method_23321() - entity.field_5969
        val speedBps = sqrt(dx * dx + dy * dy + dz * dz) * 20.0
        return states.getOrPut(entity) { State() }.advance(now, speedBps, idleRps, maxRps, fullSpeedBps, spinUpSeconds)
    }

    fun clear() = states.clear()
}
