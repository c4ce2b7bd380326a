package com.dorsalio.deltaclient.wish

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_2398
import net.minecraft.class_310

/**
 * The ritual's closing effect: when a Wish cinematic plays out, a ring of poofs bursts around the
 * wisher where Jirachi vanished.
 */
object WishRitualEffects {
    private const val POOF_COUNT = 12
    private const val RING_RADIUS = 1.2
    private const val POOF_HEIGHT = 1.0
    private const val POOF_SPEED = 0.05

    fun triggerPoofs(instance: WishCinematic.Instance) {
        val level = class_310.method_1551().field_1687 ?: return
        val center = instance.anchor.method_19538()
        for (i in 0 until POOF_COUNT) {
            val angle = i * 2.0 * PI / POOF_COUNT
            level.method_8406(
                class_2398.field_11203,
                center.field_1352 + cos(angle) * RING_RADIUS,
                center.field_1351 + POOF_HEIGHT,
                center.field_1350 + sin(angle) * RING_RADIUS,
                cos(angle) * POOF_SPEED,
                0.02,
                sin(angle) * POOF_SPEED,
            )
        }
    }
}
