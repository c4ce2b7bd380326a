/*
 * Draws the Relic Castle overlay each frame from the values in RelicHudState, in back-to-front
 * order: an edge vignette, the control panel, particles, then a centred banner. The panel and
 * vignette animate from wall-clock milliseconds, while the banner and particles animate from tick
 * ages blended with partialTick. The panel writes its on-screen rectangle back into RelicHudState
 * every frame and zeroes it whenever the panel is not drawn. The whole overlay is skipped while
 * the dungeon, raid or nest HUD is active.
 */
package com.dorsalio.deltaclient.gui.relichud

import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import kotlin.math.sin

/**
 * Renders the Relic Castle control panel and event overlays.
 */
object RelicHudRenderer {

    // ── Layout ──────────────────────────────────────────────────────────────
    private const val PANEL_WIDTH = 150
    private const val MARGIN_RIGHT = 8
    private const val PANEL_TOP = 72

    private const val PAD = 6
    private const val TITLE_ROW_H = 13
    private const val TITLE_SCALE = 1.25f
    private const val FLOOR_NAME_ROW_H = 11
    private const val TIMER_ROW_H = 12
    private const val PULSE_ROW_H = 16
    private const val DIVIDER_H = 6
    private const val SINKS_ROW_H = 12
    private const val LOOT_ROW_H = 12

    // ── Palette ─────────────────────────────────────────────────────────────
    private const val ACCENT = 0xE8B84B         // warm gold
    private const val PANEL_BASE = 0xCC0E1116.toInt()
    private const val HEADER_SHEEN = 0x14FFFFFF // faint white wash
    private const val CONTENT_SHADE = 0x33000000
    private const val BAR_TRACK = 0x66000000
    private const val TEXT_PRIMARY = 0xFFE8ECF2.toInt() // soft white
    private const val TEXT_MUTED = 0xFF9AA3B2.toInt()   // muted cool grey
    private const val GREEN = 0x55D96A
    private const val RED = 0xFF5C5C
    private const val LOOT_EMPTY = 0xFF3A4150.toInt()

    /** Below this alpha the banner is skipped entirely. */
    private const val MIN_VISIBLE_ALPHA = 0.05f

    /**
     * Draws the whole castle overlay. Yields to the other castle HUDs.
     */
    fun render(guiGraphics: class_332, partialTick: Float) {
        // This check runs before anything is drawn, so none of the layers (vignette, particles,
        // banner) appear while another HUD is active.
        if (DungeonHudState.active || RaidHudState.active || NestHudState.active) {
            // Another castle panel owns the corner; release our rect.
            RelicHudState.setPanelRect(0, 0, 0, 0)
            return
        }
        val minecraft = class_310.method_1551()
        // Without a font nothing can be laid out, so the frame is skipped, and the panel rect
        // stays whatever it was last set to.
        val font = minecraft.field_1772 ?: return
        val now = System.currentTimeMillis()

        // The draw order sets the layering: the vignette goes behind the panel, and the banner is
        // drawn last so it sits on top of everything.
        renderVignette(guiGraphics, now)
        if (RelicHudState.active) {
            renderPanel(guiGraphics, font, now)
        } else {
            // The rect is zeroed when the panel is hidden, so the stored rect only ever describes
            // a panel drawn this frame.
            RelicHudState.setPanelRect(0, 0, 0, 0)
        }
        renderParticles(guiGraphics, partialTick)
        renderBanner(guiGraphics, font, partialTick)
    }

    private fun renderPanel(g: class_332, font: class_327, now: Long) {
        val screenW = g.method_51421()
        val screenH = g.method_51443()
        val hasLoot = RelicHudState.lootTotal > 0

        // Row heights are summed top to bottom, minus 3 to trim the bottom padding, so with loot
        // 6+13+11+12+16+6+12+12+6-3 = 91 px and without loot 79 px.
        val panelH = PAD + TITLE_ROW_H + FLOOR_NAME_ROW_H + TIMER_ROW_H + PULSE_ROW_H +
                DIVIDER_H + SINKS_ROW_H + (if (hasLoot) LOOT_ROW_H else 0) + PAD - 3
        // A saved position wins over the default corner, for example 400-8-150 = 242 on a 400 px
        // wide screen. Both axes are clamped so the panel never leaves the screen, and the
        // coerceAtLeast(0) keeps the range valid on screens narrower or shorter than the panel.
        val x0 = (RelicHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_WIDTH))
            .coerceIn(0, (screenW - PANEL_WIDTH).coerceAtLeast(0))
        val y0 = (RelicHudState.panelY ?: PANEL_TOP).coerceIn(0, (screenH - panelH).coerceAtLeast(0))
        val y1 = y0 + panelH
        RelicHudState.setPanelRect(x0, y0, PANEL_WIDTH, panelH)

        val contentX = x0 + PAD
        val contentW = PANEL_WIDTH - PAD * 2
        val contentRight = contentX + contentW

        fillRounded(g, x0, y0, x0 + PANEL_WIDTH, y1, PANEL_BASE)
        // The header wash and the content shade meet at y0+28 (6+13+11-2), just under the
        // floor-name row.
        g.method_25294(x0 + 1, y0 + 1, x0 + PANEL_WIDTH - 1,
            y0 + PAD + TITLE_ROW_H + FLOOR_NAME_ROW_H - 2, HEADER_SHEEN)
        g.method_25294(x0 + 1, y0 + PAD + TITLE_ROW_H + FLOOR_NAME_ROW_H - 2,
            x0 + PANEL_WIDTH - 1, y1 - 1, CONTENT_SHADE)
        // Themed border: gold top rim, fainter gold down the sides and bottom.
        g.method_25294(x0 + 1, y0, x0 + PANEL_WIDTH - 1, y0 + 1, argb(230, ACCENT))
        g.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, argb(85, ACCENT))
        g.method_25294(x0 + PANEL_WIDTH - 1, y0 + 1, x0 + PANEL_WIDTH, y1 - 1, argb(85, ACCENT))
        g.method_25294(x0 + 1, y1 - 1, x0 + PANEL_WIDTH - 1, y1, argb(64, ACCENT))

        var y = y0 + PAD
        // Title + floor chip.
        val chipLabel = smallCaps(roman(RelicHudState.floor) + "/" + roman(RelicHudState.maxFloors))
        // This is the same width formula drawChip uses, so drawing at contentRight - chipW puts
        // the chip's right edge exactly on contentRight.
        val chipW = font.method_1727(chipLabel) + 8
        drawChip(g, font, contentRight - chipW, y, chipLabel, ACCENT, 255)
        // The width left beside the chip is divided by TITLE_SCALE because the title is measured
        // unscaled but drawn 1.25× larger.
        val title = ellipsize(font, smallCaps("Relic Castle"),
            ((contentW - chipW - 4) / TITLE_SCALE).toInt())
        // Pushing the pose lets the translate-then-scale apply only to the title; the matching pop
        // below restores normal drawing.
        g.method_51448().method_22903()
        g.method_51448().method_46416(contentX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(TITLE_SCALE, TITLE_SCALE, 1f)
        g.method_51433(font, title, 0, 0, argb(255, ACCENT), true)
        g.method_51448().method_22909()
        y += TITLE_ROW_H

        // Sub-header: floor name.
        g.method_51433(font, ellipsize(font, smallCaps(RelicHudState.floorName), contentW),
            contentX, y, TEXT_MUTED, false)
        y += FLOOR_NAME_ROW_H

        // Timer: color-stepped progress bar + digits.
        renderTimer(g, font, contentX, contentRight, y, now)
        y += TIMER_ROW_H

        // Sigilyph pulse: charge bar.
        renderPulse(g, font, contentX, contentRight, y, now)
        y += PULSE_ROW_H

        g.method_25294(contentX, y + 2, contentRight, y + 3, argb(77, ACCENT))    // 0x4D
        y += DIVIDER_H

        // Sink deaths.
        renderSinks(g, font, contentX, contentRight, y, now)
        y += SINKS_ROW_H

        // Loot haul: pips + collected/total.
        if (hasLoot) {
            renderLoot(g, font, contentX, contentRight, y)
        }
    }

    private fun renderTimer(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        val remainingMillis = RelicHudState.displayedRemainingMillis(now)
        // Adding 999 before dividing rounds up to whole seconds, so 61001 ms shows 1:02 and 60001
        // ms shows 1:01. The display only reaches 0:00 once no time is left.
        val totalSeconds = ((remainingMillis + 999L) / 1000L).toInt()
        val text = "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
        val textW = font.method_1727(text)
        val limit = RelicHudState.timeLimitSeconds.coerceAtLeast(1)
        // The limit is floored at 1 to avoid dividing by zero. For example, 30000 ms left of a 120
        // s limit gives frac 0.25.
        val frac = (remainingMillis / 1000f / limit).coerceIn(0f, 1f)
        val urgent = totalSeconds <= 60
        // During the last minute, alpha oscillates with a sine of the clock: 0.5+0.5·sin stays in
        // 0..1, which maps alpha to about 140..255. One cycle lasts 2π·180 ≈ 1131 ms.
        val alpha = if (urgent) (255 * (0.55f + 0.45f * (0.5f + 0.5f * sin(now / 180.0).toFloat()))).toInt() else 255

        // The bar stops 5 px short of the digits, which are right-aligned at right.
        val barRight = right - textW - 5
        val barY = y + 2
        g.method_25294(left, barY, barRight, barY + 5, BAR_TRACK)
        // The fill width is truncated toward zero, so a tiny fraction draws no fill. The 1 px
        // highlight on top uses the same pulsing alpha, scaled down.
        val fillW = ((barRight - left) * frac).toInt()
        if (fillW > 0) {
            g.method_25294(left, barY, left + fillW, barY + 5, argb(alpha, timerColor(frac)))
            g.method_25294(left, barY, left + fillW, barY + 1, argb(85 * alpha / 255, 0xFFFFFF))
        }
        val textColor = if (urgent) argb(alpha.coerceAtLeast(0x60), 0xFF6B5A) else TEXT_PRIMARY
        g.method_51433(font, text, right - textW, y, textColor, false)
    }

    private fun renderPulse(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        g.method_51433(font, smallCaps("Sight of Sigilyph"), left, y, argb(230, ACCENT), false)
        // flashT is the share of the 600 ms ready-flash window still to come. It goes from 1 down
        // to 0, and is 0 once pulseFlashUntilMillis has passed.
        val flashT = ((RelicHudState.pulseFlashUntilMillis - now).toFloat() / 600L).coerceIn(0f, 1f)
        // While the flash runs, the bar is forced full, whatever the charge fraction reads.
        val frac = if (flashT > 0f) 1f else RelicHudState.pulseChargeFraction(now)

        val barY = y + 10
        g.method_25294(left, barY, right, barY + 3, BAR_TRACK)
        val fillW = ((right - left) * frac).toInt()
        if (fillW > 0) {
            g.method_25294(left, barY, left + fillW, barY + 3, argb(230, ACCENT))
            g.method_25294(left, barY, left + fillW, barY + 1, argb(85, 0xFFFFFF))
        }
        // Ready flash: a bright pulse across the full bar when the charge lands.
        if (flashT > 0f) {
            // The white overlay fades with the window; for example, 300 ms left gives flashT 0.5
            // and alpha 72.
            val a = (144 * flashT).toInt()
            g.method_25294(left, barY, right, barY + 3, argb(a, 0xFFFFFF))
        }
    }

    private fun renderSinks(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        // This is the same countdown scheme as the pulse flash, but over a 750 ms window.
        val flashT = ((RelicHudState.sinksFlashUntilMillis - now).toFloat() / 750L).coerceIn(0f, 1f)
        // The pose is pushed before the branch so the pop at the end always has a matching push,
        // whether or not the flash transform was applied.
        g.method_51448().method_22903()
        if (flashT > 0f) {
            // Brief scale pop + red tint when a new sink death registers.
            val s = 1f + 0.15f * flashT
            // Translating to (left, y+4), scaling, then translating back makes the pop grow around
            // the row's left edge instead of the screen origin. The scale peaks at 1.15 when
            // flashT is 1.
            g.method_51448().method_46416(left.toFloat(), (y + 4).toFloat(), 0f)
            g.method_51448().method_22905(s, s, 1f)
            g.method_51448().method_46416(-left.toFloat(), -(y + 4).toFloat(), 0f)
            g.method_25294(left - 2, y - 2, right + 2, y + 9, argb((80 * flashT).toInt(), RED))
        }
        val tint = if (RelicHudState.sinks > 0) argb(255, RED) else TEXT_MUTED
        g.method_51433(font, "☠ " + smallCaps("Sinks"), left, y, tint, false)
        val count = "×" + RelicHudState.sinks
        g.method_51433(font, count, right - font.method_1727(count), y, tint, false)
        g.method_51448().method_22909()
    }

    private fun renderLoot(g: class_332, font: class_327, left: Int, right: Int, y: Int) {
        val label = smallCaps("Relics")
        g.method_51433(font, label, left, y, TEXT_MUTED, false)
        val count = RelicHudState.lootCollected.toString() + "/" + RelicHudState.lootTotal.toString()
        g.method_51433(font, count, right - font.method_1727(count), y, argb(255, ACCENT), false)
        // Per-drop pips between the label and count when the haul is small.
        if (RelicHudState.lootTotal <= 8) {
            // Pips start 10 px past the label and step 8 px each, so at most 8 pips use 64 px. The
            // first lootCollected pips are filled with the accent colour, and the rest use the
            // empty colour.
            var dx = left + font.method_1727(label) + 10
            repeat(RelicHudState.lootTotal) { i ->
                val color = if (i < RelicHudState.lootCollected) argb(255, ACCENT) else LOOT_EMPTY
                drawDiamond(g, dx, y + 4, color)
                dx += 8
            }
        }
    }

    // ── Centered banners ────────────────────────────────────────────────────

    private fun renderBanner(g: class_332, font: class_327, partialTick: Float) {
        val banner = RelicHudState.banner ?: return
        // Age is counted in ticks, plus the partial tick, so the animation moves smoothly between
        // ticks. Each banner lasts 70 ticks.
        val age = banner.ageTicks + partialTick
        if (age >= 70f) return

        // The pop-in takes the first 8 ticks. easeOutBack goes from 0 to 1 but overshoots 1 along
        // the way, so the title briefly grows past its final size.
        val eased = easeOutBack((age / 8f).coerceIn(0f, 1f))
        val fadeStart = 58f
        // From tick 58 the banner fades linearly over 12 ticks; for example, age 64 gives alphaF
        // 0.5, which is alpha 127.
        val alphaF = if (age > fadeStart) ((70 - age) / 12f).coerceIn(0f, 1f) else 1f
        if (alphaF <= MIN_VISIBLE_ALPHA) return
        // The floor of 16 only matters for alphaF just above 0.05, since lower values have already
        // returned.
        val alpha = (alphaF * 255).toInt().coerceIn(16, 255)

        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        // The scale runs from 1.2 at eased 0 to 2.0 at eased 1, and goes briefly higher during the
        // overshoot.
        val scale = 2.0f * (0.6f + 0.4f * eased)
        val title = smallCaps(banner.title)

        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_25300(font, title, 0, -font.field_2000 / 2, argb(alpha, banner.color))
        g.method_51448().method_22909()

        // Accent dashes flanking the title.
        val lineLen = (36 * eased).toInt()
        if (lineLen > 1) {
            // The title is measured unscaled, then multiplied by scale, so the dashes sit 8 px
            // clear of the title at its drawn size.
            val titleHalfW = (font.method_1727(title) * scale / 2).toInt()
            val gap = 8
            val lineColor = argb((alpha * 0.85f).toInt(), banner.color)
            g.method_25294(cx - titleHalfW - gap - lineLen, cy, cx - titleHalfW - gap, cy + 1, lineColor)
            g.method_25294(cx + titleHalfW + gap, cy, cx + titleHalfW + gap + lineLen, cy + 1, lineColor)
        }

        if (banner.subtitle.isNotBlank()) {
            // The subtitle is drawn at normal scale, outside the popped pose, and placed 5 px
            // below the scaled title's lower half.
            val subY = cy + (font.field_2000 * scale / 2).toInt() + 5
            g.method_25300(font, smallCaps(banner.subtitle), cx, subY, argb(alpha, 0xFFFFFF))
        }
    }

    // ── Particles ───────────────────────────────────────────────────────────

    private fun renderParticles(g: class_332, partialTick: Float) {
        val particles = RelicHudState.particles
        if (particles.isEmpty()) return
        for (p in particles) {
            // Alpha follows the remaining life. Particles at alpha 8 or below are skipped rather
            // than drawn nearly invisible.
            val lifeF = (p.life.toFloat() / p.maxLife).coerceIn(0f, 1f)
            val alpha = (255 * lifeF).toInt()
            if (alpha <= 8) continue
            // The position is interpolated between the previous and current tick positions using
            // partialTick, then truncated to whole pixels.
            val x = (p.prevX + (p.x - p.prevX) * partialTick).toInt()
            val y = (p.prevY + (p.y - p.prevY) * partialTick).toInt()
            g.method_25294(x, y, x + p.size, y + p.size, argb(alpha, p.color))
        }
    }

    // ── Vignette — tint bleeding in from the frame edges ────────────────────

    private fun renderVignette(g: class_332, now: Long) {
        val alphaF = RelicHudState.vignetteAlpha(now)
        // A near-zero vignette alpha skips all of the gradient and strip drawing.
        if (alphaF <= 0.015f) return
        // The tint's alpha bits are stripped so that plain rgb can serve as the fully transparent
        // end of each gradient.
        val rgb = RelicHudState.vignetteColor and 0x00FFFFFF
        val w = g.method_51421()
        val h = g.method_51443()
        // Vertical wash: framing bands top and bottom.
        val edgeA = (alphaF * 255).toInt().coerceIn(0, 255)
        // The top and bottom bands each cover 30% of the screen height and fade from edgeA at the
        // screen edge to clear toward the centre. The minimum of 1 keeps the bands non-empty.
        val bandV = (h * 0.30f).toInt().coerceAtLeast(1)
        g.method_25296(0, 0, w, bandV, argb(edgeA, rgb), rgb)
        g.method_25296(0, h - bandV, w, h, rgb, argb(edgeA, rgb))
        // Horizontal wash: the same tint seeping in from both side frames.
        val bandH = (w * 0.18f).toInt().coerceAtLeast(1)
        val strips = 10
        for (i in 0 until strips) {
            // Strip alpha falls from 0.7125·edgeA at the outer strip to 0.0375·edgeA at the inner
            // one; with edgeA 200 that is 142 down to 7. Strips at 2 or below are skipped.
            val stripA = (edgeA * 0.75f * (1f - (i + 0.5f) / strips)).toInt()
            if (stripA <= 2) continue
            val c = argb(stripA, rgb)
            // Integer division spreads bandH evenly, so strips tile with no gaps or overlap; for
            // example, bandH 72 gives 0..7, 7..14, and so on. The strips span only bandV..h-bandV,
            // so they do not stack on the top and bottom bands.
            val xa0 = bandH * i / strips
            val xa1 = bandH * (i + 1) / strips
            g.method_25294(xa0, bandV, xa1, h - bandV, c)                 // left edge
            g.method_25294(w - xa1, bandV, w - xa0, h - bandV, c)         // right edge
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /** Floor index as Roman numerals for 1..12, plain digits otherwise. */
    private fun roman(n: Int): String = if (n in 1..12)
        /**
         * Values outside 1..12, including 0 and negatives, fall back to plain digits.
         */
        arrayOf("I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII")[n - 1]
    else n.toString()

    /** Small rounded-ish chip; returns the x just past it. */
    private fun drawChip(
        g: class_332, font: class_327, x: Int, y: Int, label: String, rgb: Int, alpha: Int,
    ): Int {
        val w = font.method_1727(label) + 8
        val h = 11
        fillRounded(g, x, y, x + w, y + h, argb(56 * alpha / 255, rgb))
        g.method_25294(x + 1, y, x + w - 1, y + 1, argb(128 * alpha / 255, rgb))
        g.method_51433(font, label, x + 4, y + 2, argb(alpha.coerceAtLeast(16), rgb), false)
        return x + w
    }

    /** Rounds off the four corners by notching each one pixel. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Below 3 px in either dimension there is no room to notch corners, so a plain rectangle
        // is drawn.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        // Three rectangles cover everything except one pixel at each corner: a top row inset by
        // one, a full-width middle, and a bottom row inset by one.
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /** Timer color steps green → gold → red as the clock runs down. */
    private fun timerColor(frac: Float): Int = when {
        // The colour is solid green at half time or more. Between 0.2 and 0.5 it blends from the
        // middle colour to green; for example, frac 0.35 gives t 0.5, the midpoint. Below 0.2 it
        // blends from red up to the middle colour.
        frac >= 0.5f -> GREEN
        frac >= 0.2f -> lerpColor(0xFFE14A, GREEN, (frac - 0.2f) / 0.3f)
        else -> lerpColor(0xE5533C, 0xFFE14A, (frac / 0.2f).coerceIn(0f, 1f))
    }

    /** Tiny 5px-tall diamond pip. */
    private fun drawDiamond(g: class_332, cx: Int, cy: Int, color: Int) {
        // Five rows of width 1, 3, 5, 3 and 1 pixels, centred on cx, form the diamond.
        g.method_25294(cx, cy - 2, cx + 1, cy - 1, color)
        g.method_25294(cx - 1, cy - 1, cx + 2, cy, color)
        g.method_25294(cx - 2, cy, cx + 3, cy + 1, color)
        g.method_25294(cx - 1, cy + 1, cx + 2, cy + 2, color)
        g.method_25294(cx, cy + 2, cx + 1, cy + 3, color)
    }

    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        // Text that already fits is returned unchanged, so the ellipsis is only added when
        // something is cut.
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        // The budget is floored at 0 so a width narrower than the ellipsis still yields at least
        // the ellipsis itself.
        val budget = (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0)
        return font.method_27523(text, budget) + ellipsis
    }

    /**
     * This easing maps 0 to 0 and 1 to 1. The c1 term pushes values above 1 before they settle,
     * which produces the overshoot.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /**
     * Alpha is clamped to 0..255 and any alpha bits in rgb are discarded, so callers can pass a
     * colour that already carries alpha.
     */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

    /** Linear blend between two RGB colors, t in 0..1. */
    private fun lerpColor(from: Int, to: Int, t: Float): Int {
        // Each channel is blended separately with t clamped to 0..1. The result carries no alpha;
        // callers add it with argb.
        val clamped = t.coerceIn(0f, 1f)
        val r = ((from shr 16 and 0xFF) + ((to shr 16 and 0xFF) - (from shr 16 and 0xFF)) * clamped).toInt()
        val gCh = ((from shr 8 and 0xFF) + ((to shr 8 and 0xFF) - (from shr 8 and 0xFF)) * clamped).toInt()
        val b = ((from and 0xFF) + ((to and 0xFF) - (from and 0xFF)) * clamped).toInt()
        return (r shl 16) or (gCh shl 8) or b
    }
}
