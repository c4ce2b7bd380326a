/*
 * Combines droplet, ember, spark, ring, shake and flash calls on a shared UnoFx into three
 * battleship effects: splash, hit and sink. Sink spreads its bursts across the ship's span.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.gui.uno.UnoFx

object BsFx {
    const val SPRAY = 0x7FB8E8
    const val EMBER = 0xE5533C
    const val GOLD = 0xFFD64A

    fun splash(fx: UnoFx, x: Float, y: Float) {
        fx.burstDroplets(x, y, SPRAY, 10)
        fx.ring(x, y, SPRAY, 9f)
    }

    fun hit(fx: UnoFx, x: Float, y: Float) {
        fx.burstEmbers(x, y, EMBER, 12)
        fx.ring(x, y, GOLD, 7f)
        fx.shake(1.2f)
    }

    fun sink(fx: UnoFx, cx: Float, cy: Float, span: Float) {
        // The number of burst points grows with the span and is clamped to between 2 and 6. For
        // example, a span of 40 gives 3 points at t = -0.5, 0 and 0.5, which places them at cx -
        // 20, cx and cx + 20.
        val arms = (span / 12f).toInt().coerceIn(2, 6)
        repeat(arms) { i ->
            val t = if (arms == 1) 0f else i / (arms - 1f) - 0.5f
            fx.burstEmbers(cx + t * span, cy, EMBER, 8)
            fx.burstDroplets(cx + t * span, cy, SPRAY, 6)
        }
        fx.burstSparks(cx, cy, GOLD, 10)
        fx.ring(cx, cy, EMBER, span / 2f + 10f)
        fx.shake(3f)
        fx.flash(EMBER, 0.16f)
    }
}
