package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.network.dungeonhud.DungeonSporesPacket
import net.minecraft.class_243
import kotlin.math.sqrt

/**
 * Holds the current spore positions and smooths the fog factor client-side.
 *
 * The smoothed factor advances by **wall-clock time** (via nanoTime), not once per
 * client tick, so the fade speed does not depend on frame rate.
 */
object DungeonSporeFogState {
    var positions: List<class_243> = emptyList()
        private set
    private var current = 0f
    private var lastFrameNanos = 0L

    @JvmStatic
    fun isActive(): Boolean = positions.isNotEmpty() || current > 0.01f

    fun update(packet: DungeonSporesPacket) {
        // Block coordinates are shifted by 0.5 to the block centre.
        positions = packet.positions.map { class_243(it[0] + 0.5, it[1] + 0.5, it[2] + 0.5) }
    }

    fun clear() {
        positions = emptyList()
    }

    /** Fog factor for the current spore set at the camera (0 = clear .. 1 = full clamp). */
    fun targetFactor(cameraPos: class_243): Float {
        if (positions.isEmpty()) return 0f
        var minDist = Double.MAX_VALUE
        for (p in positions) {
            // Squared distances are compared so only one square root is taken, after the loop.
            val d = p.method_1025(cameraPos)
            if (d < minDist) minDist = d
        }
        val dist = sqrt(minDist)
        // Full fog at 3 blocks or closer, none at 10 or beyond; at 6.5 blocks the factor is 0.5.
        return (((MAX_DIST - dist) / (MAX_DIST - FULL_FOG_DIST)).coerceIn(0.0, 1.0)).toFloat()
    }

    /** Frame-rate-independent ease toward the target, advanced by real elapsed time. */
    @JvmStatic
    fun smoothedFactor(cameraPos: class_243): Float {
        val now = System.nanoTime()
        // The first call takes no step; gaps over 0.2 s are capped so a stall does not jump the
        // fog.
        val dt = if (lastFrameNanos == 0L) 0f
        else ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0f, 0.2f)
        lastFrameNanos = now
        val target = targetFactor(cameraPos)
        val maxStep = SMOOTH_PER_SECOND * dt
        // The factor changes by at most 2.5 per second, so a full 0 to 1 fade takes 0.4 s.
        current += (target - current).coerceIn(-maxStep, maxStep)
        // Snaps to zero just below the 0.01 isActive threshold so the fog turns fully off.
        if (target <= 0f && current < 0.011f) current = 0f
        return current
    }

    const val FULL_FOG_DIST = 3.0
    const val MAX_DIST = 10.0
    private const val SMOOTH_PER_SECOND = 2.5f
}
