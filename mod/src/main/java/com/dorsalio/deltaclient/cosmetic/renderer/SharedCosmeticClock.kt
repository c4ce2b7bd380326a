/*
 * Keeps one tick counter for cosmetic effects. init registers an end-of-tick listener that raises
 * ticks by one whenever method_1493 is false, so calling init twice would register two listeners
 * and count twice per tick.
 */
package com.dorsalio.deltaclient.cosmetic.renderer

import kotlin.jvm.JvmField

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents

/**
 * One render-independent clock for cosmetic effects. It advances once per
 * client tick while the game is not paused and wraps at a large power of two.
 */
object SharedCosmeticClock {
    // 2^18 ticks ≈ 3.6 hours per cycle; wrapping keeps the counter from ever
    // overflowing an int the way a never-resetting counter would.
    private const val WRAP = 1 shl 18

    /** Tick count, wrapped to [WRAP]. */
    @JvmField
    var ticks: Int = 0

    fun init() {
        // Example of the wrap: when ticks is 262143, the next counted tick gives (262143 + 1) %
        // 262144 = 0.
        ClientTickEvents.END_CLIENT_TICK.register { mc ->
            if (!mc.method_1493()) ticks = (ticks + 1) % WRAP
        }
    }
}
