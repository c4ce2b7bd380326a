/*
 * Draws the gym queue banner centred at 28% of screen height: the accent-coloured title, two
 * accent lines beside it and an optional white subtitle below. The title scales up with an
 * overshooting ease over the first IN_TICKS. ageTicks plus partialTick gives a smooth age between
 * ticks, and alpha falls linearly over the last FADE_TICKS.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Renders the transient center banner for gym queues.
 */
object GymQueueBannerRenderer {
    private const val GYM_ACCENT = 0x487FCB
    private const val MIN_VISIBLE_ALPHA = 0.05f

    fun render(g: class_332, partialTick: Float) {
        if (!GymQueueBannerState.canPresent()) return
        val banner = GymQueueBannerState.banner ?: return
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return
        val age = banner.ageTicks + partialTick
        if (age >= GymQueueBannerState.TOTAL_TICKS) return

        val intro = (age / GymQueueBannerState.IN_TICKS).coerceIn(0f, 1f)
        val eased = easeOutBack(intro)
        val fadeStart = GymQueueBannerState.TOTAL_TICKS - GymQueueBannerState.FADE_TICKS
        // Fade starts at 70 - 12 = 58. At age 64 it is (70 - 64) / 12 = 0.5.
        val fade = if (age > fadeStart) {
            ((GymQueueBannerState.TOTAL_TICKS - age) / GymQueueBannerState.FADE_TICKS).coerceIn(0f, 1f)
        } else {
            1f
        }
        if (fade <= MIN_VISIBLE_ALPHA) return

        // Since fade must exceed 0.05, the product is at least 12. The floor of 16 therefore lifts
        // only the faintest frames.
        val alpha = (fade * 255f).toInt().coerceIn(16, 255)
        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        // Scale starts at 1.2 at age 0, briefly passes 2 during the overshoot, then settles at 2.0
        // once the intro ends.
        val scale = 2f * (0.6f + 0.4f * eased)
        val title = banner.title.smallCaps()

        val pose = g.method_51448()
        pose.method_22903()
        pose.method_46416(cx.toFloat(), cy.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        g.method_25300(font, title, 0, -font.field_2000 / 2, argb(alpha, GYM_ACCENT))
        pose.method_22909()

        // Line length follows the same ease, so it can pass 36 before settling there. Each line
        // sits gap pixels outside the scaled half-width of the title.
        val len = (36f * eased).toInt()
        if (len > 1) {
            val titleHalf = (font.method_1727(title) * scale / 2f).toInt()
            val gap = 8
            val accent = argb((alpha * 0.85f).toInt(), GYM_ACCENT)
            g.method_25294(cx - titleHalf - gap - len, cy, cx - titleHalf - gap, cy + 1, accent)
            g.method_25294(cx + titleHalf + gap, cy, cx + titleHalf + gap + len, cy + 1, accent)
        }

        if (banner.subtitle.isNotBlank()) {
            val halfH = (font.field_2000 * scale / 2f).toInt()
            g.method_25300(
                font,
                banner.subtitle.smallCaps(),
                cx,
                cy + halfH + 5,
                argb(alpha, 0xFFFFFF),
            )
        }
    }

    /**
     * Ease-out-back curve giving 0 at t = 0 and 1 at t = 1, overshooting above 1 in between.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}
