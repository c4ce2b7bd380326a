/*
 * Renders the nest panel each frame from the values held in NestHudState, and hides it when no
 * nest run is active or when the dungeon or raid HUD is showing. The position comes from the saved
 * panelX and panelY, or a default near the top right, and is clamped so the panel stays fully on
 * screen. The rectangle actually drawn is written back through setPanelRect so that hit tests
 * match it. After the background and title, it shows either a scaled start countdown or five label
 * and value rows, depending on spawningStarted.
 */
package com.dorsalio.deltaclient.gui.nesthud

import com.dorsalio.deltaclient.gui.dungeonhud.DungeonHudState
import com.dorsalio.deltaclient.gui.raidhud.RaidHudState
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

object NestHudRenderer {

    /**
     * These defaults are used only when NestHudState.panelX or panelY is null.
     */
    private const val MARGIN_RIGHT = 8
    private const val PANEL_TOP = 72

    private const val PANEL_W = 176
    private const val PANEL_H = 108
    private const val TEX_SIZE = 256

    /**
     * Text is laid out between WELL_L and WELL_R, a 156-pixel span inside the panel.
     */
    private const val WELL_L = 10
    private const val WELL_T = 23
    private const val WELL_R = 166
    private const val TITLE_Y = 27
    private const val FIRST_ROW_Y = 40
    private const val ROW_H = 11

    // Title color (RGB).
    private const val ACCENT = 0x86_4DAB
    /**
     * TEXT_PRIMARY and TEXT_MUTED already carry full alpha, whereas ACCENT, VALUE and COMPLETE are
     * RGB only and pass through argb before drawing.
     */
    private val TEXT_PRIMARY = 0xFFE8ECF2.toInt()
    private val TEXT_MUTED = 0xFF9AA3B2.toInt()
    private const val VALUE = 0x8F_D2FF
    private const val COMPLETE = 0x59_FFA7

    private val PANEL_TEXTURE = class_2960.method_60655("delta", "textures/gui/nests/nests.png")

    fun render(guiGraphics: class_332) {
        // Zeroing the rect whenever nothing is drawn makes NestHudState.isInPanel stop matching,
        // and an active dungeon or raid HUD takes precedence over this panel.
        if (!NestHudState.active || DungeonHudState.active || RaidHudState.active) {
            NestHudState.setPanelRect(0, 0, 0, 0)
            return
        }

        val font = class_310.method_1551().field_1772 ?: run {
            NestHudState.setPanelRect(0, 0, 0, 0)
            return
        }

        val screenW = guiGraphics.method_51421()
        val screenH = guiGraphics.method_51443()

        // On a 400-wide screen the default x is 400 - 8 - 176 = 216, and a saved x of 300 is
        // clamped to 224; coerceAtLeast(0) keeps coerceIn from receiving an empty range on screens
        // narrower than the panel.
        val x0 = (NestHudState.panelX ?: (screenW - MARGIN_RIGHT - PANEL_W))
            .coerceIn(0, (screenW - PANEL_W).coerceAtLeast(0))
        val y0 = (NestHudState.panelY ?: PANEL_TOP)
            .coerceIn(0, (screenH - PANEL_H).coerceAtLeast(0))

        NestHudState.setPanelRect(x0, y0, PANEL_W, PANEL_H)

        // Copies the top-left 176 by 108 region of a 256 by 256 texture at 1:1 scale.
        guiGraphics.method_25293(
            PANEL_TEXTURE,
            x0, y0,
            PANEL_W, PANEL_H,
            0f, 0f,
            PANEL_W, PANEL_H,
            TEX_SIZE, TEX_SIZE,
        )

        drawNestName(guiGraphics, font, x0, y0)
        // Before spawning starts only the countdown is drawn, and the stat rows replace it
        // afterwards.
        if (!NestHudState.spawningStarted) {
            drawCountdown(guiGraphics, font, x0, y0)
            return
        }

        drawActiveRows(guiGraphics, font, x0, y0)
    }

    /**
     * Truncates the title to the 156-pixel text width and centers it on the panel's middle column.
     */
    private fun drawNestName(g: class_332, font: class_327, x0: Int, y0: Int) {
        val maxWidth = WELL_R - WELL_L
        val title = ellipsize(font, (NestHudState.nestName + " Nest").smallCaps(), maxWidth)
        val cx = x0 + PANEL_W / 2
        g.method_25300(font, title, cx, y0 + TITLE_Y, argb(255, ACCENT))
    }

    private fun drawCountdown(g: class_332, font: class_327, x0: Int, y0: Int) {
        val text = "Starts In: ${NestHudState.displayedStartsInSeconds()}".smallCaps()
        val scale = 1.25f
        val cx = x0 + PANEL_W / 2f
        val cy = y0 + 63f

        // The pose is pushed before the translate to (cx, cy) and the 1.25 scale and popped
        // afterwards, so the scale affects only this text, and a y of minus half the font height
        // centers the line on cy.
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx, cy, 0f)
        g.method_51448().method_22905(scale, scale, 1f)
        g.method_25300(
            font,
            text,
            0,
            -font.field_2000 / 2,
            TEXT_PRIMARY,
        )
        g.method_51448().method_22909()
    }

    private fun drawActiveRows(g: class_332, font: class_327, x0: Int, y0: Int) {
        val left = x0 + WELL_L
        val right = x0 + WELL_R
        val remaining = NestHudState.displayedTimeRemainingSeconds()
        // Formats as minutes and zero-padded seconds, so 125 seconds becomes 2:05.
        val time = String.format("%d:%02d", remaining / 60, remaining % 60)
        val required = NestHudState.defeatedRequired
        // A required count of 0 never shows the check mark, so 3 defeated with 0 required prints
        // 3/0.
        val defeated = if (required > 0 && NestHudState.defeated >= required) {
            "✔" to COMPLETE
        } else {
            "${NestHudState.defeated}/$required" to VALUE
        }

        // Rows start at FIRST_ROW_Y and step by ROW_H, which puts the fifth row at y0 + 84.
        drawRow(g, font, left, right, y0 + FIRST_ROW_Y, "Lives", NestHudState.lives.toString())
        drawRow(g, font, left, right, y0 + FIRST_ROW_Y + ROW_H, "Time Remaining", time)
        drawRow(g, font, left, right, y0 + FIRST_ROW_Y + ROW_H * 2, "Wave", "${NestHudState.wave}/${NestHudState.totalWaves}")
        drawRow(g, font, left, right, y0 + FIRST_ROW_Y + ROW_H * 3, "Pokémon", NestHudState.pokemonName)
        drawRow(g, font, left, right, y0 + FIRST_ROW_Y + ROW_H * 4, "Defeated", defeated.first, defeated.second)
    }

    private fun drawRow(
        g: class_332,
        font: class_327,
        left: Int,
        right: Int,
        y: Int,
        label: String,
        value: String,
        valueColor: Int = VALUE,
    ) {
        val labelText = "$label:".smallCaps()
        // The value gets the width left after the label and a 5-pixel gap, floored at 0; with a
        // 60-pixel label that leaves 156 - 60 - 5 = 91.
        val valueBudget = ((right - left) - font.method_1727(labelText) - 5).coerceAtLeast(0)
        val valueText = ellipsize(font, value.smallCaps(), valueBudget)
        g.method_51433(font, labelText, left, y, TEXT_MUTED, false)
        // The value is right-aligned by subtracting its measured width from the right edge.
        g.method_51433(font, valueText, right - font.method_1727(valueText), y, argb(255, valueColor), false)
    }

    /**
     * Text that fits is returned unchanged, and otherwise it is cut by method_27523 to the width
     * left after the ellipsis, so a zero budget leaves only the ellipsis.
     */
    private fun ellipsize(font: class_327, text: String, maxWidth: Int): String {
        if (font.method_1727(text) <= maxWidth) return text
        val ellipsis = "…"
        val budget = (maxWidth - font.method_1727(ellipsis)).coerceAtLeast(0)
        return font.method_27523(text, budget) + ellipsis
    }

    /**
     * Alpha is clamped to 0..255 and placed in the top byte, and any bits of rgb above the low 24
     * are dropped.
     */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFF_FFFF)
}
