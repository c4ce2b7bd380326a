package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.accentFor
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.argb
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.drawDiamond
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.fillRounded
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudRenderer.lerpColor
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.sin
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Draws the floating boss healthbars: a stack of bars along the top
 * of the screen, one per boss the server says should show.
 *
 * Each bar reads as: an accent-colored name (small caps, with accent
 * rules flanking it) above a thin block displaying HP numerically against a
 * white chase-trail, a tint damage flash, a pulse when health gets
 * critical, and pips marking the boss's stage.
 */
object DungeonBossBarRenderer {

    private const val BAR_WIDTH = 182
    private const val BAR_HEIGHT = 8
    private const val TOP_Y = 14
    private const val NAME_SCALE = 1.2f
    private const val NAME_ROW_H = 14
    /**
     * Each bar block is 28 px: a 14 px name row, an 8 px bar and a 6 px gap.
     */
    private const val BLOCK_PITCH = NAME_ROW_H + BAR_HEIGHT + 6
    private const val FLANK_LINE_LEN = 24
    private const val FLANK_GAP = 6
    private const val SLIDE_PX = 20f

    fun render(g: class_332, partialTick: Float) {
        val bars = DungeonBossBarState.bars
        if (bars.isEmpty()) return
        val font = class_310.method_1551().field_1772 ?: return
        val now = System.currentTimeMillis()
        var top = TOP_Y
        for (bar in bars) {
            renderBar(g, font, bar, top, now, partialTick)
            top += BLOCK_PITCH
        }
    }

    private fun renderBar(
        g: class_332, font: class_327, bar: DungeonBossBarState.Bar,
        top: Int, now: Long, partialTick: Float,
    ) {
        val vis = bar.visibility(partialTick)
        // Nearly invisible bars are skipped entirely, so their block slot is left empty and the
        // bars below keep their positions.
        if (vis <= 0.03f) return
        // Alpha is floored at 16 because text drawn with very low alpha can render fully opaque.
        val a = (vis * 255).toInt().coerceIn(16, 255)
        val accent = accentFor(bar.category)
        val screenW = g.method_51421()
        val cx = screenW / 2
        val x = cx - BAR_WIDTH / 2
        // Bars slide up by as much as 20 px as they fade out, and in from above as they fade in.
        val slide = (1f - vis) * SLIDE_PX

        g.method_51448().method_22903()
        g.method_51448().method_46416(0f, -slide, 0f)

        // ── accent name + flanking rules ──────────────────────────────────
        val name = smallCaps(bar.name)
        if (name.isNotBlank()) {
            g.method_51448().method_22903()
            g.method_51448().method_46416(cx.toFloat(), top.toFloat(), 0f)
            g.method_51448().method_22905(NAME_SCALE, NAME_SCALE, 1f)
            g.method_25300(font, name, 0, 0, argb(a, accent))
            g.method_51448().method_22909()
            // The scaled name width sets where the flanking rules start; at 1.2 scale a 50 px name
            // gives halfW = 30.
            val halfW = (font.method_1727(name) * NAME_SCALE / 2f).toInt()
            val ruleY = top + ((font.field_2000 * NAME_SCALE) / 2f).toInt()
            val ruleColor = argb((a * 0.8f).toInt(), accent)
            g.method_25294(cx - halfW - FLANK_GAP - FLANK_LINE_LEN, ruleY, cx - halfW - FLANK_GAP, ruleY + 1, ruleColor)
            g.method_25294(cx + halfW + FLANK_GAP, ruleY, cx + halfW + FLANK_GAP + FLANK_LINE_LEN, ruleY + 1, ruleColor)
        }

        // ── the bar itself ────────────────────────────────────────────────
        val barY = top + NAME_ROW_H
        fillRounded(g, x - 1, barY - 1, x + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1,
            argb(170 * a / 255, 0x05070A))
        g.method_25294(x, barY, x + BAR_WIDTH, barY + BAR_HEIGHT, argb(102 * a / 255, 0x000000))

        // The floor of 1 avoids dividing by zero when the server reports no max health.
        val maxHp = bar.maxHealth.coerceAtLeast(1f)
        val healthFrac = (bar.displayedHealth / maxHp).coerceIn(0f, 1f)
        // The trail is clamped to at least the health fraction, so it is never drawn inside the
        // fill.
        val trailFrac = (bar.trailHealth / maxHp).coerceIn(healthFrac, 1f)
        val healthPx = (BAR_WIDTH * healthFrac).toInt()
        val trailPx = (BAR_WIDTH * trailFrac).toInt()

        // Trail: the chunk just drained, in translucent white behind the fill.
        if (trailPx > healthPx) {
            g.method_25294(x + healthPx, barY, x + trailPx, barY + BAR_HEIGHT, argb(102 * a / 255, 0xFFFFFF))
        }

        if (healthPx > 0) {
            val flash = bar.hitFlashStrength(partialTick) * 0.8f
            // Pulse when health is at or below 20%.
            val alphaFill = if (healthFrac <= 0.2f) {
                // The pulse swings alpha between 62% and 100% of the base, on a sine period of
                // about 1.13 s.
                val pulse = 0.62f + 0.38f * (0.5f + 0.5f * sin(now / 180.0).toFloat())
                (a * pulse).toInt()
            } else a

            val topC = lerpColor(accent, 0xFFFFFF, flash)
            // The bottom half is the accent darkened by 35%; the flash whitens both halves by the
            // same amount.
            val botC = lerpColor(lerpColor(accent, 0x000000, 0.35f), 0xFFFFFF, flash)
            val half = BAR_HEIGHT / 2
            g.method_25294(x, barY, x + healthPx, barY + half, argb(alphaFill, topC))
            g.method_25294(x, barY + half, x + healthPx, barY + BAR_HEIGHT, argb(alphaFill, botC))
            // One-px top sheen gives the fill a glossy top edge.
            g.method_25294(x, barY, x + healthPx, barY + 1, argb(102 * alphaFill / 255, 0xFFFFFF))
        }

        // Numeric readout centred over the bar, shown only when it fits.
        val hpText = "%,d / %,d".format(bar.displayedHealth.toInt().coerceAtLeast(0), maxHp.toInt())
        // The readout is dropped when it would not fit with 4 px padding on each side.
        if (font.method_1727(hpText) <= BAR_WIDTH - 8) {
            g.method_25300(font, hpText, cx, barY + 1, argb(153 * a / 255, 0xFFFFFF))
        }

        // ── phase pips ────────────────────────────────────────────────────
        if (bar.stage >= 2) {
            // Pips run right to left from the bar's right end, 8 px apart, capped at eight; a
            // single stage shows none.
            var px = x + BAR_WIDTH - 3
            val py = barY - 5
            for (i in 0 until bar.stage.coerceAtMost(8)) {
                drawDiamond(g, px, py, argb(a, accent))
                px -= 8
            }
        }

        g.method_51448().method_22909()
    }
}
