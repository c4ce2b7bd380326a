/*
 * Draws a square chip with a terrain icon, centred at the top of the screen, while
 * HordeTerrainState is active and a Cobblemon battle exists. It reads that state and never changes
 * it. When chat or the battle GUI is open, render converts the raw cursor position into scaled GUI
 * units. If the cursor is over the chip, renderTooltip draws the title and lines beneath it, and
 * both methods share fillRounded and argb for their boxes.
 */
package com.dorsalio.deltaclient.gui.hordeterrain

import com.cobblemon.mod.common.client.CobblemonClient
import com.mojang.blaze3d.systems.RenderSystem
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.util.assetResource
import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_408

/**
 * Horde Terrain HUD.
 *
 * A top-centre chip showing the terrain icon while a battle is running.
 * Hovering the chip (with chat or the battle GUI open) shows a tooltip
 * with the title and info lines.
 */
object HordeTerrainRenderer {

    private const val ACCENT        = 0xF85888
    private const val PANEL_BASE    = 0xCC0E1116.toInt()
    private const val TOOLTIP_BASE  = 0xF00E1116.toInt()
    private const val HEADER_SHEEN  = 0x14FFFFFF
    private const val TEXT_MUTED    = 0xFF9AA3B2.toInt()

    private val ICON = assetResource("textures/gui/battle/effects/psychicterrain.png")
    private const val ICON_TEX_SIZE = 10
    private const val ICON_SIZE     = 18
    private const val PAD           = 3
    /**
     * With these values the chip is 24 px square and its top edge sits at y 30.
     */
    private const val CHIP_SIZE     = ICON_SIZE + PAD * 2
    private const val CHIP_TOP      = 3 + 18 + 9

    fun render(g: class_332) {
        if (!HordeTerrainState.active) return
        if (CobblemonClient.battle == null) return

        val mc   = class_310.method_1551()
        val font = mc.field_1772 ?: return

        val sw = mc.method_22683().method_4486()
        // Centres the chip horizontally; for example, a scaled width of 320 gives x0 148 and x1
        // 172.
        val x0 = (sw - CHIP_SIZE) / 2
        val y0 = CHIP_TOP
        val x1 = x0 + CHIP_SIZE
        val y1 = y0 + CHIP_SIZE

        fillRounded(g, x0, y0, x1, y1, PANEL_BASE)
        g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 2, HEADER_SHEEN)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1, argb(0xE0, ACCENT))

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // Stretches the 10×10 texture onto an 18×18 area inside the padding.
        g.method_25293(ICON, x0 + PAD, y0 + PAD, ICON_SIZE, ICON_SIZE,
            0f, 0f, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE, ICON_TEX_SIZE)
        RenderSystem.disableBlend()

        // Hover is only checked while chat or the battle GUI is open. Guard it so any
        // coordinate-space edge case fails closed instead of crashing.
        val screen = mc.field_1755
        if (screen is class_408 ||
            screen is BattleGUI) {
            runCatching {
                val scaledW = mc.method_22683().method_4486()
                val scaledH = mc.method_22683().method_4502()
                val screenW = mc.method_22683().method_4480()
                val screenH = mc.method_22683().method_4507()
                // Gives scaled units per window pixel, and coerceAtLeast(1) stops a zero-sized
                // window dividing by zero; for example, 960/1920 gives 0.5, so a cursor at x 1000
                // maps to 500.
                val sx = (scaledW.toDouble() / screenW.coerceAtLeast(1))
                val sy = (scaledH.toDouble() / screenH.coerceAtLeast(1))
                val mx = (mc.field_1729.method_1603() * sx).toInt()
                val my = (mc.field_1729.method_1604() * sy).toInt()
                if (mx in x0 until x1 && my in y0 until y1) {
                    // x0 + 12 is the chip's horizontal centre, and the tooltip starts 4 px below
                    // the chip.
                    renderTooltip(g, font, x0 + ICON_SIZE / 2 + PAD, y1 + 4)
                }
            }
        }
    }

    private fun renderTooltip(
        g: class_332, font: class_327, anchorCenterX: Int, top: Int
    ) {
        val mc = class_310.method_1551()
        val title = smallCaps(HordeTerrainState.title)
        val lines = HordeTerrainState.lines.map { smallCaps(it) }

        val widths = buildList {
            add(font.method_1727(title))
            lines.forEach { add(font.method_1727(it)) }
        }
        // The list always holds the title, so max() has a value even when there are no lines.
        val textW = widths.max()
        val w = textW + 12
        val lineH = font.field_2000 + 2

        // Font height 9 gives lineH 11, so two info lines give 3+3+11+22+3 = 42.
        val h = 3 + 3 + lineH + lines.size * lineH + 3

        // Keeps the tooltip 2 px inside the screen; coerceAtLeast(2) keeps the upper bound at or
        // above the lower one when the tooltip is wider than the screen.
        val x0 = (anchorCenterX - w / 2).coerceIn(2, (mc.method_22683().method_4486() - w - 2).coerceAtLeast(2))
        val y0 = top.coerceIn(2, (mc.method_22683().method_4502() - h - 2).coerceAtLeast(2))
        fillRounded(g, x0, y0, x0 + w, y0 + h, TOOLTIP_BASE)
        g.method_25294(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, argb(0xB0, ACCENT))
        var ty = y0 + 3 + 2
        g.method_51433(font, title, x0 + 6, ty, argb(0xFF, ACCENT), false)
        ty += lineH
        for (l in lines) { g.method_51433(font, l, x0 + 6, ty, TEXT_MUTED, false); ty += lineH }
    }

    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        // A box under 3 px in either direction has no room for trimmed corners, so it is filled
        // whole.
        if (x1 - x0 < 3 || y1 - y0 < 3) { g.method_25294(x0, y0, x1, y1, color); return }
        // The top and bottom rows are inset 1 px, leaving the four corner pixels empty.
        g.method_25294(x0 + 1, y0,     x1 - 1, y0 + 1, color)
        g.method_25294(x0,     y0 + 1, x1,     y1 - 1, color)
        g.method_25294(x0 + 1, y1 - 1, x1 - 1, y1,     color)
    }

    /**
     * For example, argb(0xE0, ACCENT) gives 0xE0F85888.
     */
    private fun argb(alpha: Int, rgb: Int) = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}
