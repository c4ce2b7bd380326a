package com.dorsalio.deltaclient.gui.raidhud

import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.util.smallCaps
import kotlin.math.sin
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

object RaidHudRenderer {

    private const val MARGIN_RIGHT = 8
    private const val PANEL_TOP = 72

    fun render(guiGraphics: class_332, partialTick: Float) {
        // The dungeon HUD takes priority; while it is active, nothing from the raid HUD is drawn and
        // the panel rect is zeroed so the hidden panel takes no drags.
        if (DungeonHudState.active) {
            RaidHudState.setPanelRect(0, 0, 0, 0)
            return
        }
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return
        val now = System.currentTimeMillis()

        renderVignette(guiGraphics, now)
        // Draw order runs vignette first, then panel, then particles, then banner, so each later
        // layer draws over the earlier ones.
        if (RaidHudState.active) renderPanel(guiGraphics, font, now)
        renderParticles(guiGraphics, partialTick)
        renderBanner(guiGraphics, font, partialTick)
    }

    // -- Compact panel ---------------------------------------------------------------------

    private val PANEL_TEXTURE =
        class_2960.method_60655("delta", "textures/gui/raids/raids.png")
    private const val PANEL_W = 176
    private const val PANEL_H = 108
    private const val TEX_SIZE = 256

    // Content well inside the panel texture.
    private const val WELL_L = 10
    private const val WELL_T = 23
    private const val WELL_R = 166
    private const val WELL_B = 97

    // Extra downward offset applied to the centred content stack.
    private const val CONTENT_Y_NUDGE = 6

    // Row heights of the content stack.
    private const val BOSS_ROW_H = 18
    private const val LIVES_ROW_H = 16
    private const val TIMER_ROW_H = 16
    private const val CHIP_ROW_H = 16

    // Palette.
    private const val RAIDS_RED = 0xE64E5F              // level-chip tint
    private const val NUM_SCALE = 0.85f                 // N/M number inside the chip
    private const val NAME_SCALE = 1.3f                 // boss display name inside the name bar
    // Per-raid-type accent colours.
    private val ACCENTS = mapOf(
        "raid" to 0xB48CFF,
        "tera" to 0x58E8E0,
        "dream" to 0xFF7ED4,
        "mega" to 0xE02EE0
    )
    private const val DEFAULT_ACCENT = 0xB48CFF
    private const val BAR_TRACK = 0x66000000
    private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private val TEXT_MUTED = 0xFF9AA3B2.toInt()
    private const val GREEN = 0x55D96A
    private const val RED = 0xFF5C5C
    private val HEART_LOST = 0xFF3A4150.toInt()         // muted grey for lost hearts

    // Minimum alpha below which the banner is skipped entirely.
    private const val MIN_VISIBLE_ALPHA = 0.05f

    private fun renderPanel(g: class_332, font: class_327, now: Long) {
        val screenW = g.method_51421()
        val screenH = g.method_51443()
        val x0 = (RaidHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_W))
            .coerceIn(0, (screenW - PANEL_W).coerceAtLeast(0))
        val y0 = (RaidHudState.panelY ?: PANEL_TOP)
            .coerceIn(0, (screenH - PANEL_H).coerceAtLeast(0))
        // Records the clamped rectangle every frame, so the stored panel rect always matches where
        // the panel was actually drawn.
        RaidHudState.setPanelRect(x0, y0, PANEL_W, PANEL_H)
        g.method_25293(PANEL_TEXTURE, x0, y0, PANEL_W, PANEL_H, 0f, 0f, PANEL_W, PANEL_H, TEX_SIZE, TEX_SIZE)

        val wellL = x0 + WELL_L
        val wellWidth = WELL_R - WELL_L
        val wellH = WELL_B - WELL_T

        // Collect active content rows (skip missing data)
        val hasBoss = RaidHudState.bossName.isNotBlank()
        val hasLives = RaidHudState.maxLives > 0
        val hasTimer = RaidHudState.timeLimitSeconds > 0
        val hasChip = RaidHudState.maxWave > 0
        var contentH = 0
        if (hasBoss) contentH += BOSS_ROW_H
        if (hasLives) contentH += LIVES_ROW_H
        if (hasTimer) contentH += TIMER_ROW_H
        if (hasChip) contentH += CHIP_ROW_H

        // Center the stack inside the frame's name well, then nudge it downward.
        var rowY = y0 + WELL_T + ((wellH - contentH) / 2).coerceAtLeast(0) + CONTENT_Y_NUDGE

        // Row 1: N/M level chip
        if (hasChip) {
            drawLevelChip(g, font, wellL, rowY,
                RaidHudState.wave, RaidHudState.maxWave, RAIDS_RED)
            rowY += CHIP_ROW_H
        }

        // Row 2: Boss display name — tinted by boss type (falls back to the primary text colour).
        if (hasBoss) {
            drawBossName(g, font, wellL, wellL + wellWidth, rowY)
            rowY += BOSS_ROW_H
        }

        // Row 3: Lives / hearts
        if (hasLives) {
            renderLives(g, font, wellL, wellL + wellWidth, rowY, now)
            rowY += LIVES_ROW_H
        }

        // Row 4: Timer
        if (hasTimer) {
            renderTimer(g, font, wellL, wellL + wellWidth, rowY, now)
        }
    }

    /**
     * Name bar: small-caps boss display name, scaled up for readability and drawn with
     * a shadow, tinted by boss type when known.
     */
    private fun drawBossName(g: class_332, font: class_327, left: Int, right: Int, y: Int) {
        val rgb = if (RaidHudState.bossType.isBlank()) TEXT_PRIMARY
                  else ((255 shl 24) or (typeColor(RaidHudState.bossType) and 0xFFFFFF))
        val name = ellipsize(
            font,
            smallCaps(RaidHudState.bossName),
            ((right - left) / NAME_SCALE).toInt()
        )
        g.method_51448().method_22903()
        g.method_51448().method_46416(left.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(NAME_SCALE, NAME_SCALE, 1f)
        g.method_51433(font, name, 0, 0, rgb, true)
        g.method_51448().method_22909()
    }

    /**
     * The N/M level pill: "LEVEL " label + "N/M" (the number slightly smaller), tinted
     * [rgb]. Borderless — fill plus a brighter one-pixel top rim.
     */
    private fun drawLevelChip(
        g: class_332, font: class_327, x: Int, y: Int, wave: Int, maxWave: Int, rgb: Int
    ) {
        val prefix = smallCaps("LEVEL ")
        val numbers = "$wave/$maxWave"
        val prefixW = font.method_1727(prefix)
        // Width of the scaled-down number, truncated to whole pixels.
        val numW = (font.method_1727(numbers) * NUM_SCALE).toInt()
        val w = prefixW + numW + 8
        val h = 11
        fillRounded(g, x, y, x + w, y + h, argb(0x40, rgb))
        g.method_25294(x + 1, y, x + w - 1, y + 1, argb(0x90, rgb))
        g.method_51433(font, prefix, x + 4, y + 2, argb(0xFF, rgb), false)
        g.method_51448().method_22903()
        g.method_51448().method_46416((x + 4 + prefixW).toFloat(), (y + 3).toFloat(), 0f)
        g.method_51448().method_22905(NUM_SCALE, NUM_SCALE, 1f)
        g.method_51433(font, numbers, 0, 0, argb(0xFF, rgb), false)
        g.method_51448().method_22909()
    }

    /** Boss type -> tint for the name bar. Unknown -> white. */
    private fun typeColor(type: String): Int = when (type.lowercase()) {
        "fire" -> 0xF08030
        "water" -> 0x6890F0
        "grass" -> 0x78C850
        "electric" -> 0xF8D030
        "ice" -> 0x98D8D8
        "fighting" -> 0xC03028
        "poison" -> 0xA040A0
        "ground" -> 0xE0C068
        "flying" -> 0xA890F0
        "psychic" -> 0xF85888
        "bug" -> 0xA8B820
        "rock" -> 0xB8A038
        "ghost" -> 0x705898
        "dragon" -> 0x7038F8
        "dark" -> 0x705848
        "steel" -> 0xB8B8D0
        "fairy" -> 0xEE99AC
        "normal" -> 0xA8A878
        else -> 0xFFFFFF
    }

    /**
     * Lives row inside the name well: one heart per life (lost ones greyed), or
     * "❤ ×<lives>" followed by a muted "/<maxLives>" when there are more than 10.
     * While [RaidHudState.livesFlashUntilMillis] is in the future the row pops
     * slightly larger over a red backdrop.
     */
    private fun renderLives(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        if (RaidHudState.maxLives <= 0) return
        // Flash strength runs from 1 down to 0 over the last 750 ms before livesFlashUntilMillis;
        // a deadline already past clamps to 0 and turns the flash off.
        val flashT = ((RaidHudState.livesFlashUntilMillis - now).toFloat() / 750f).coerceIn(0f, 1f)
        val heartW = font.method_1727("❤") + 2
        g.method_51448().method_22903()
        if (flashT > 0f) {
            val s = 1f + 0.15f * flashT
            // Translate, scale, translate back pivots the pop around (left, y + 4), so the row
            // grows in place instead of drifting toward the origin. At full flash the scale is
            // 1.15.
            g.method_51448().method_46416(left.toFloat(), (y + 4).toFloat(), 0f)
            g.method_51448().method_22905(s, s, 1f)
            g.method_51448().method_46416(-left.toFloat(), -(y + 4).toFloat(), 0f)
            g.method_25294(left - 2, y - 2, right + 2, y + 9, argb((0x50 * flashT).toInt(), RED))
        }
        // More than 10 lives falls back to compact text.
        if (RaidHudState.maxLives <= 10) {
            for (i in 0 until RaidHudState.maxLives) {
                val color = if (i < RaidHudState.lives) argb(0xFF, RED) else HEART_LOST
                g.method_51433(font, "❤", left + i * heartW, y, color, false)
            }
        } else {
            g.method_51433(font, "❤ ×${RaidHudState.lives}", left, y,
                argb(0xFF, RED), false)
            val maxText = "/${RaidHudState.maxLives}"
            g.method_51433(font, maxText,
                left + font.method_1727("❤ ×${RaidHudState.lives}") + 1, y, TEXT_MUTED, false)
        }
        g.method_51448().method_22909()
    }

    /**
     * Timer row: a draining bar tinted green -> amber -> red, followed by the "m:ss"
     * countdown. At one minute or less the row pulses.
     */
    private fun renderTimer(g: class_332, font: class_327, left: Int, right: Int, y: Int, now: Long) {
        val remainingMillis = RaidHudState.displayedRemainingMillis(now)
        // Rounds remaining time up to whole seconds, so 0.2 s left still shows "0:01" and "0:00"
        // appears only at zero. For example, 61001 ms gives 62 s, shown as "1:02".
        val remaining = ((remainingMillis + 999L) / 1000L).toInt()
        val timerText = String.format("%d:%02d", remaining / 60, remaining % 60)
        val timerW = font.method_1727(timerText)
        val limit = RaidHudState.timeLimitSeconds.coerceAtLeast(1)
        // Uses milliseconds, not the rounded-up seconds, so the bar drains smoothly. limit is at
        // least 1, so dividing by it is safe even when timeLimitSeconds is 0.
        val frac = (remainingMillis / 1000f / limit).coerceIn(0f, 1f)
        val critical = remaining <= 60
        val alpha = if (critical) {
            (255 * (0.55f + 0.45f * (0.5f + 0.5f * sin(now / 180.0).toFloat()))).toInt()
        } else 255

        // Timer bar ends left of the countdown text.
        val barRight = right - timerW - 5
        val barY = y + 2
        g.method_25294(left, barY, barRight, barY + 5, BAR_TRACK)
        val fillW = ((barRight - left) * frac).toInt()
        if (fillW > 0) {
            g.method_25294(left, barY, left + fillW, barY + 5, argb(alpha, timerColor(frac)))
            // The highlight alpha scales with the pulse alpha, so the one-pixel rim dims together
            // with the fill.
            g.method_25294(left, barY, left + fillW, barY + 1, argb(0x55 * alpha / 255, 0xFFFFFF))
        }
        val timerRgb = if (critical) {
            // The countdown text never drops below alpha 0x60, even at the dimmest point of the
            // pulse.
            argb(alpha.coerceAtLeast(0x60), 0xFF6B5A)
        } else TEXT_PRIMARY
        g.method_51433(font, timerText, right - timerW, y, timerRgb, false)
    }

    // -- Game announcements ------------------------------------------------------------------

    /** Phase banner: back-eased pop + tracer lines + subtitle. */
    private fun renderBanner(g: class_332, font: class_327, partialTick: Float) {
        val banner = RaidHudState.banner ?: return
        val age = banner.ageTicks + partialTick
        if (age >= 70f) return
        val intro = (age / 8f).coerceIn(0f, 1f)
        val ease = easeOutBack(intro)
        // The last 12 ticks (58 to 70) fade linearly; before tick 58 the banner stays fully
        // opaque.
        val outro = if (age > 58f) ((70f - age) / 12f).coerceIn(0f, 1f) else 1f
        if (outro <= MIN_VISIBLE_ALPHA) return
        // Alpha is floored at 16 even late in the outro, because MIN_VISIBLE_ALPHA has already cut
        // frames where the fade is nearly gone.
        val alpha = (outro * 255).toInt().coerceIn(16, 255)
        val cx = g.method_51421() / 2
        val cy = (g.method_51443() * 0.28f).toInt()
        // The title grows from 1.2x to 2.0x. easeOutBack overshoots past 1 mid-intro, so the scale
        // briefly goes above 2.0 before settling.
        val scale = 2.0f * (0.6f + 0.4f * ease)

        val title = smallCaps(banner.title)
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), cy.toFloat(), 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_25300(
            font, title, 0, -font.field_2000 / 2, argb(alpha, banner.color)
        )
        g.method_51448().method_22909()

        // Tracer lines framing the title, growing with the intro.
        val tracer = (36f * ease).toInt()
        if (tracer > 1) {
            // Half the title width is measured after scaling, so the tracers keep an 8 px gap from
            // the visible text edges.
            val halfTitle = (font.method_1727(title) * scale / 2f).toInt()
            val gap = 8
            val c = argb((alpha * 0.85f).toInt(), banner.color)
            g.method_25294(cx - halfTitle - gap - tracer, cy, cx - halfTitle - gap, cy + 1, c)
            g.method_25294(cx + halfTitle + gap, cy, cx + halfTitle + gap + tracer, cy + 1, c)
        }

        if (banner.subtitle.isNotBlank()) {
            val subY = cy + (font.field_2000 * scale / 2f).toInt() + 5
            g.method_25300(
                font, smallCaps(banner.subtitle), cx, subY,
                argb(alpha, 0xFFFFFF)
            )
        }
    }

    // -- Particles ----------------------------------------------------------------------------

    private fun renderParticles(g: class_332, partialTick: Float) {
        val particles = RaidHudState.particles
        if (particles.isEmpty()) return
        for (p in particles) {
            // Particles whose alpha would be 8 or less are skipped; the position is interpolated
            // between the previous and current tick.
            val a01 = (p.life.toFloat() / p.maxLife).coerceIn(0f, 1f)
            val alpha = (255 * a01).toInt()
            if (alpha <= 8) continue
            val x = (p.prevX + (p.x - p.prevX) * partialTick).toInt()
            val y = (p.prevY + (p.y - p.prevY) * partialTick).toInt()
            g.method_25294(x, y, x + p.size, y + p.size, argb(alpha, p.color))
        }
    }

    // -- Low-time vignette --------------------------------------------------------------------

    private fun renderVignette(g: class_332, now: Long) {
        val alpha01 = RaidHudState.vignetteAlpha(now)
        // Below about 0.015 the vignette would be invisible, so all of its fills are skipped.
        if (alpha01 <= 0.015f) return
        val rgb = RaidHudState.vignetteColor and 0xFFFFFF
        val w = g.method_51421()
        val h = g.method_51443()

        // Edge bands fading inward (the gradient interpolates from the edge colour to the
        // same hue with 0 alpha as the clear end).
        val edgeA = (alpha01 * 255).toInt().coerceIn(0, 255)
        val edge = argb(edgeA, rgb)
        // The clear end is the bare RGB with alpha 0, so the gradient fades out in the same hue
        // instead of through black.
        val clear = rgb
        val vBand = (h * 0.30f).toInt().coerceAtLeast(1)
        g.method_25296(0, 0, w, vBand, edge, clear)                 // top
        g.method_25296(0, h - vBand, w, h, clear, edge)             // bottom
        val hBand = (w * 0.18f).toInt().coerceAtLeast(1)
        // Stepped side strips approximate a horizontal falloff without per-pixel loops.
        val steps = 10
        for (i in 0 until steps) {
            // Each strip is sampled at its midpoint and capped at 75% of the edge alpha. With
            // edgeA 200, strip 0 gets 142 and strip 9 gets 7.
            val a = (edgeA * 0.75f * (1f - (i + 0.5f) / steps)).toInt()
            if (a <= 2) continue
            val c = argb(a, rgb)
            // Integer bounds computed from hBand * i / steps make neighbouring strips meet
            // exactly, with no gaps or overlaps.
            val xa = hBand * i / steps
            val xb = hBand * (i + 1) / steps
            g.method_25294(xa, vBand, xb, h - vBand, c)            // left
            g.method_25294(w - xb, vBand, w - xa, h - vBand, c)    // right
        }
    }

    // -- Shared visual grammar ----------------------------------------------------------------

    internal fun accentFor(raidType: String): Int =
        ACCENTS[raidType.lowercase()] ?: DEFAULT_ACCENT

    /** Green above half, lerped amber->green over the middle, lerped red->amber below. */
    private fun timerColor(f: Float): Int = when {
        f >= 0.50f -> GREEN
        // The bands meet without a jump: at f = 0.20 both branches give amber, and at f = 0.50 the
        // lerp reaches GREEN.
        f >= 0.20f -> lerpColor(0xFFE14A, GREEN, (f - 0.20f) / 0.30f)
        else -> lerpColor(0xE5533C, 0xFFE14A, (f / 0.20f).coerceIn(0f, 1f))
    }

    /** A rounded-looking fill (corner pixels clipped) — used by the chip/pill shapes. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Fills under 3 px on either side cannot spare their corner pixels, so they are drawn as
        // plain rectangles.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color); return
        }
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    // -- Helpers ------------------------------------------------------------------------------

    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        // If the ellipsis alone is wider than maxWidth, the budget clamps to 0 and only "…" is
        // returned.
        val budget = (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0)
        return font.method_27523(text, budget) + ellipsis
    }

    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        // Back-ease curve: 0 at t = 0, 1 at t = 1, rising a little above 1 in between. For
        // example, t = 0.8 gives about 1.05.
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Packs a 0..255 alpha (clamped) with the low 24 bits of [rgb]. */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    private fun lerpColor(from: Int, to: Int, t: Float): Int {
        val k = t.coerceIn(0f, 1f)
        val r = ((from shr 16 and 0xFF) + (((to shr 16 and 0xFF) - (from shr 16 and 0xFF)) * k)).toInt()
        val gr = ((from shr 8 and 0xFF) + (((to shr 8 and 0xFF) - (from shr 8 and 0xFF)) * k)).toInt()
        val b = ((from and 0xFF) + (((to and 0xFF) - (from and 0xFF)) * k)).toInt()
        // The result carries no alpha; callers combine it with argb.
        return (r shl 16) or (gr shl 8) or b
    }
}
