package com.dorsalio.deltaclient.gui.seasonal

import com.dorsalio.deltaclient.util.smallCaps

import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Draws the "tier complete" card for [SeasonalTierPopupState], centered near the top of the screen.
 * Scale and slide are applied through the pose stack and driven by the state's age plus the
 * partial tick, so the motion stays smooth at any frame rate.
 */
class SeasonalTierPopupRenderer(
    private val state: SeasonalTierPopupState,
    private val eventName: String,
) {
    private val CARD_W = 178

    // Palette.
    private val GOLD = 0xFFD64A
    private val GOLD_DIM = 0xBE8E2E
    private val BOARD = 0x1D2B32
    private val WHITE = 0xFFFFFF
    private val SLATE = 0x9AA4B0
    private val BANNER_TEXT = 0x1E2A16
    private val REWARD = 0xFFE9A8

    // 5x5 star, drawn as two sparkles on either side of the header text.
    private val SPARKLE = arrayOf(
        "..#..",
        ".###.",
        "#####",
        ".###.",
        "..#..",
    )

    fun render(g: class_332, partialTick: Float) {
        if (!state.active) return
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return
        val screenW = g.method_51421()
        val screenH = g.method_51443()

        // Animation clock in ticks with sub-tick interpolation.
        val age = (state.ageTicks + partialTick).coerceIn(0f, state.TOTAL_TICKS.toFloat())
        val inT = (age / state.SLIDE_IN_TICKS).coerceIn(0f, 1f)
        // outT stays 0 until age passes slide-in plus hold. With 9/58/13 ticks, fade-out spans age
        // 67..80.
        val outT = ((age - state.SLIDE_IN_TICKS - state.HOLD_TICKS) / state.SLIDE_OUT_TICKS).coerceIn(0f, 1f)
        val holdProg = ((age - state.SLIDE_IN_TICKS) / state.HOLD_TICKS).coerceIn(0f, 1f)

        // Alpha is capped at 1 even though easeOutCubic never exceeds it. Only the in-phase scale
        // uses easeOutBack, so the overshoot never drives alpha past opaque.
        val alpha = minOf(easeOutCubic(inT), 1f) * (1f - outT)
        // Nearly invisible frames are skipped entirely, which also avoids pushing the pose stack.
        if (alpha <= 0.04f) return
        val rewards = state.rewards
        // The height grows 11 px per reward row, which must match the rowY step in drawCard or the
        // ribbon overflows the card.
        val cardH = 62 + rewards.size * 11
        // The scale overshoots slightly above 1 mid-animation and settles at exactly 1.0 when inT
        // reaches 1.
        val scale = 0.7f + 0.3f * easeOutBack(inT)
        val slideIn = (1f - easeOutCubic(inT)) * -34f
        val slideOut = easeInCubic(outT) * -30f
        val cx = screenW / 2f
        val cy = screenH * 0.14f + cardH / 2f + slideIn + slideOut

        // Push and pop must stay paired. The translate and scale apply to the whole card, whose
        // coordinates are centered on (0,0).
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx, cy, 0f)
        g.method_51448().method_22905(scale, scale, 1f)

        drawCard(g, font, cardH, alpha, holdProg, rewards)

        g.method_51448().method_22909()
    }

    private fun drawCard(
        g: class_332,
        font: class_327,
        cardH: Int,
        alpha: Float,
        holdProg: Float,
        rewards: List<String>,
    ) {
        val a = (alpha * 255f).toInt().coerceIn(0, 255)
        val left = -CARD_W / 2
        val right = CARD_W / 2
        val top = -cardH / 2
        val bottom = cardH / 2

        // Soft drop shadow under the card.
        g.method_25294(left - 2, top + 3, right + 2, bottom + 3, argb((a * 0.5f).toInt(), 0x000000))
        // Bold outer gold frame + hairline dim ring, then the dark panel.
        g.method_25294(left - 2, top - 2, right + 2, bottom + 2, argb(a, GOLD))
        g.method_25294(left - 1, top - 1, right + 1, bottom + 1, argb(a, GOLD_DIM))
        g.method_25294(left, top, right, bottom, argb(a, BOARD))

        // Gold banner header bar.
        val bannerBottom = top + 13
        g.method_25294(left, top, right, bannerBottom, argb((a * 0.95f).toInt(), GOLD))
        val header = "Tier Complete".smallCaps()
        val hw = font.method_1727(header)
        g.method_51433(font, header, -hw / 2, top + 3, argb(a, BANNER_TEXT), false)
        drawGlyph(g, -hw / 2 - 9, top + 4, SPARKLE, argb(a, BANNER_TEXT))
        drawGlyph(g, hw / 2 + 4, top + 4, SPARKLE, argb(a, BANNER_TEXT))

        // Tier name — the headline.
        g.method_25300(font, state.tierName, 0, bannerBottom + 5, argb(a, WHITE))

        // Thin divider, then the reward manifest.
        val dividerY = bannerBottom + 17
        g.method_25294(left + 12, dividerY, right - 12, dividerY + 1, argb(a, GOLD_DIM))
        var rowY = dividerY + 5
        for (line in rewards) {
            g.method_25300(font, line, 0, rowY, argb(a, REWARD))
            rowY += 11
        }

        // Segmented progress ribbon + fraction — the climb reads at a glance.
        val total = state.totalTiers.coerceAtLeast(1)
        val filled = state.tier
        val barY = rowY + 3
        val barW = CARD_W - 26
        val barX = -barW / 2
        for (i in 0 until total) {
            // Integer edges come from (barW * i) / total, so rounding spreads across segments and
            // the last one ends exactly at barX + barW. The -1 leaves a 1 px gap between segments.
            val a0 = barX + (barW * i) / total
            val a1 = barX + (barW * (i + 1)) / total - 1
            g.method_25294(a0, barY, a1, barY + 2, argb(a, if (i < filled) GOLD else SLATE))
        }
        // Reaching or passing the final tier swaps the "n / total" fraction for the completion
        // line and turns it gold.
        val frac = if (filled >= total) "$eventName Questline Complete!" else "$filled / $total"
        g.method_25300(
            font, frac, 0, barY + 5,
            argb((a * 0.85f).toInt(), if (filled >= total) GOLD else SLATE),
        )

        // One-shot light sweep across the card during the first part of the hold.
        val sweep = holdProg / 0.45f
        if (sweep in 0f..1f) {
            // The band starts 15 px left of the card and ends 15 px past it, so it enters and
            // leaves fully off the card edge.
            val sx = left + sweep * (CARD_W + 30f) - 15f
            for (i in 0..11) {
                val x = (sx + i).toInt()
                // Columns outside the panel interior are skipped, so the sweep never paints over
                // the gold frame.
                if (x in (left + 1) until right) {
                    // A triangular falloff peaks at i = 6 with 16% of the card alpha and reaches
                    // zero at i = 0 and i = 12.
                    val col = (a * 0.16f * (1f - kotlin.math.abs(i - 6) / 6f)).toInt()
                    g.method_25294(x, top, x + 1, bottom, argb(col, 0xFFFFFF))
                }
            }
        }
    }

    /** Stamps a small glyph from a row-string template, one px-block per '#'. */
    private fun drawGlyph(g: class_332, x0: Int, y0: Int, glyph: Array<String>, argb: Int) {
        for ((row, line) in glyph.withIndex()) {
            for ((col, ch) in line.withIndex()) {
                if (ch == '#') g.method_25294(x0 + col, y0 + row, x0 + col + 1, y0 + row + 1, argb)
            }
        }
    }

    private fun easeOutCubic(t: Float): Float {
        val x = 1f - t.coerceIn(0f, 1f)
        return 1f - x * x * x
    }

    private fun easeInCubic(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return x * x * x
    }

    /** Gentle overshoot on the way in — the card seats itself. */
    private fun easeOutBack(t: Float): Float {
        // These are the standard easeOutBack constants. The result is 0 at t=0 and 1 at t=1,
        // peaking about 10% above 1 in between.
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t.coerceIn(0f, 1f) - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Packs an alpha (clamped to 0..255) and a 24-bit rgb into ARGB. */
    private fun argb(alpha: Int, rgb: Int): Int {
        // Alpha is clamped so a negative or oversized value cannot bleed into other channels. The
        // rgb value is masked to 24 bits.
        return (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
    }
}
