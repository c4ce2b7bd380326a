package com.dorsalio.deltaclient.gui.entralinkfactions

import com.dorsalio.deltaclient.gui.adventure.AdventureHudState
import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.nesthud.NestHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.gui.relichud.RelicHudState
import com.dorsalio.deltaclient.util.smallCaps

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Fusion-Lab wave HUD: a panel near the right screen edge showing the wave chip, the lives row,
 * the defeat progress and, during an intermission, the countdown to the next wave.
 *
 * Hidden while any of the dungeon, raid, nest, relic or adventure HUDs is active.
 */
object FusionLabHudRenderer {
    /**
     * Draws nothing unless the HUD state is active and no other HUD panel is showing.
     */
    fun render(g: class_332) {
        if (!FusionLabHudState.active) return
        // Another HUD panel is showing; don't draw over it.
        if (DungeonHudState.active || RaidHudState.active || NestHudState.active
            || RelicHudState.active || AdventureHudState.active
        ) return
        val font = class_310.method_1551().field_1772 ?: return
        val screenW = g.method_51421()
        val screenH = g.method_51443()
        // Pins the panel to the right edge; on a screen narrower than panel plus margin it clamps
        // to x = 0.
        val left = (screenW - PANEL_WIDTH - MARGIN).coerceAtLeast(0)
        // Centres the panel roughly around mid-height, 72 px above the middle, then keeps it fully
        // on screen. On a 240 px tall screen: 120 - 72 = 48, inside 0..132.
        val top = (screenH / 2 - 72)
            .coerceIn(0, (screenH - PANEL_HEIGHT).coerceAtLeast(0))
        drawPanel(g, font, left, top)
    }

    private val PANEL_TEXTURE: class_2960 = class_2960.method_60655("delta", "textures/gui/entralink/entralink.png")
    private const val PANEL_WIDTH = 176
    private const val PANEL_HEIGHT = 108
    private const val TEXTURE_SIZE = 256
    private const val MARGIN = 8

    // Bounds of the text well inside the panel texture.
    private const val WELL_LEFT = 10
    private const val WELL_TOP = 23
    private const val WELL_RIGHT = 166
    private const val WELL_BOTTOM = 97
    private const val CONTENT_Y_NUDGE = 5

    // Fixed row heights of the panel content.
    private const val WAVE_ROW_HEIGHT = 18
    private const val PROGRESS_LABEL_ROW_HEIGHT = 14
    private const val PROGRESS_BAR_ROW_HEIGHT = 12
    private const val COUNTDOWN_ROW_HEIGHT = 14

    private const val ENTRALINK_PURPLE = 0x9230B1
    private const val TEXT = 0xFFDBDBDB.toInt()
    private const val MUTED = 0xFFBFAAC6.toInt()
    private const val TRACK = 0x990B0617.toInt()
    private const val PROGRESS = 0xFF76FF73.toInt()
    private const val LIFE = 0xFFFF5C5C.toInt()
    private const val LOST_LIFE = 0xFF3A4150.toInt()

    private const val NUMBER_SCALE = 0.85f // wave chip: readable but subordinate to the chip itself

    private fun drawPanel(g: class_332, font: class_327, left: Int, top: Int) {
        // Panel frame.
        g.method_25293(PANEL_TEXTURE, left, top, PANEL_WIDTH, PANEL_HEIGHT, 0f, 0f, PANEL_WIDTH, PANEL_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE)

        val title = smallCaps("FUSION EXPEDITION")
        // Centres the title across the panel width.
        g.method_51433(font, title, left + (PANEL_WIDTH - font.method_1727(title)) / 2, top + 4, TEXT, false)

        val wellLeft = left + WELL_LEFT
        val wellRight = left + WELL_RIGHT

        // Center the content rows vertically inside the well.
        val intermission = FusionLabHudState.phase == "intermission"
        // Without a countdown the rows take 18 + 14 + 12 = 44 px; with it, 58 px.
        val contentHeight = WAVE_ROW_HEIGHT + PROGRESS_LABEL_ROW_HEIGHT + PROGRESS_BAR_ROW_HEIGHT +
            if (intermission) COUNTDOWN_ROW_HEIGHT else 0
        // Well height is 97 - 23 = 74 px; with 44 px of rows the content starts (74 - 44) / 2 = 15
        // px into the well, plus a 5 px nudge. Taller content never pushes the start above the
        // well top.
        var y = top + WELL_TOP + ((WELL_BOTTOM - WELL_TOP - contentHeight) / 2).coerceAtLeast(0) + CONTENT_Y_NUDGE
        drawWaveChip(g, font, wellLeft, y)
        drawLives(g, font, wellRight, y + 1) // vertically aligned with the wave chip
        y += WAVE_ROW_HEIGHT

        val progressLabel = "Defeated ${FusionLabHudState.defeated} / ${FusionLabHudState.required}"
        g.method_51433(font, progressLabel, wellLeft, y, MUTED, false)
        y += PROGRESS_LABEL_ROW_HEIGHT

        // Progress bar.
        val barLeft = wellLeft
        val barRight = wellRight
        val barTop = y + 1
        g.method_25294(barLeft, barTop, barRight, barTop + 7, TRACK)
        // A required count of 0 gives an empty bar instead of dividing by zero; the fraction is
        // clamped so overshooting defeats never overflow the bar.
        val frac = (if (FusionLabHudState.required > 0) {
            FusionLabHudState.defeated.toFloat() / FusionLabHudState.required.toFloat()
        } else 0f).coerceIn(0f, 1f)
        // The track is 156 px wide (166 - 10); at 3 of 4 defeated the fill is 117 px.
        val fillPx = ((barRight - barLeft) * frac).toInt()
        if (fillPx > 0) {
            g.method_25294(barLeft, barTop, barLeft + fillPx, barTop + 7, PROGRESS)
            // A one-pixel translucent white strip along the top of the fill.
            g.method_25294(barLeft, barTop, barLeft + fillPx, barTop + 1, 0x99FFFFFF.toInt())
        }
        y += PROGRESS_BAR_ROW_HEIGHT

        if (intermission) {
            val recovery = "Next wave in ${FusionLabHudState.displayedCountdownSeconds()}s"
            g.method_51433(font, recovery, wellLeft, y, 0xFFCF79E6.toInt(), false)
        }
    }

    /**
     * Right-aligned row of hearts: [FusionLabHudState.maxLives] slots, [FusionLabHudState.lives]
     * of them filled. Nothing is drawn when there is no life limit.
     */
    private fun drawLives(g: class_332, font: class_327, right: Int, y: Int) {
        val max = FusionLabHudState.maxLives
        // A maximum of 0 means no life limit, so no hearts are drawn.
        if (max <= 0) return
        val heart = "\u2665"
        val heartW = font.method_1727(heart)
        val gap = 2
        // Hearts are laid out from the right edge; three hearts of width 5 with 2 px gaps take 3·5
        // + 2·2 = 19 px.
        val totalW = max * heartW + (max - 1) * gap
        val left = right - totalW
        for (i in 0 until max) {
            // The first `lives` hearts are filled; the rest use the lost-life colour.
            val color = if (i < FusionLabHudState.lives) LIFE else LOST_LIFE
            g.method_51433(font, heart, left + i * (heartW + gap), y, color, false)
        }
    }

    /**
     * The "WAVE n/max" chip: small-caps "WAVE " prefix followed by the wave numbers drawn at a
     * reduced scale, on an accent-tinted plate with trimmed corners.
     */
    private fun drawWaveChip(g: class_332, font: class_327, x: Int, y: Int) {
        // maxWave is at least 1 so the chip never reads "n/0", and the wave is kept within
        // 0..maxWave.
        val maxWave = FusionLabHudState.maxWave.coerceAtLeast(1)
        val wave = FusionLabHudState.wave.coerceIn(0, maxWave)

        val prefix = smallCaps("WAVE ")
        val numbers = "$wave/$maxWave"
        val prefixW = font.method_1727(prefix)
        // Scale the numerals visually without changing the row height the panel layout was built on.
        val numbersW = (font.method_1727(numbers) * NUMBER_SCALE).toInt()
        // 4 px of padding on each side of the prefix and numerals.
        val chipW = prefixW + numbersW + 8
        val chipH = 11

        fillRounded(g, x, y, x + chipW, y + chipH, argb(64, ENTRALINK_PURPLE))
        g.method_25294(x + 1, y, x + chipW - 1, y + 1, argb(144, ENTRALINK_PURPLE)) // top edge highlight

        g.method_51433(font, prefix, x + 4, y + 2, argb(255, ENTRALINK_PURPLE), false)

        // Push and pop wrap the scale so it does not leak into later drawing.
        g.method_51448().method_22903()
        // Numerals sit one pixel lower than the prefix, offsetting the smaller glyph height.
        g.method_51448().method_46416((x + 4 + prefixW).toFloat(), (y + 3).toFloat(), 0f)
        g.method_51448().method_22905(NUMBER_SCALE, NUMBER_SCALE, 1f)
        g.method_51433(font, numbers, 0, 0, argb(255, ENTRALINK_PURPLE), false)
        g.method_51448().method_22909()
    }

    /** Fill with the corners trimmed, approximating a rounded rectangle for small elements. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // Below 3 px in either direction there is no room to trim corners, so a plain fill is
        // drawn.
        if (x1 - x0 < 3 || y1 - y0 < 3) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        // Three fills: top row and bottom row each lose one pixel at both ends, and the middle
        // band spans the full width.
        g.method_25294(x0 + 1, y0, x1 - 1, y0 + 1, color)
        g.method_25294(x0, y0 + 1, x1, y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, color)
    }

    /**
     * Replaces the alpha byte of an RGB colour; e.g. argb(64, 0x9230B1) gives 0x409230B1.
     */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0x00FFFFFF)

}
