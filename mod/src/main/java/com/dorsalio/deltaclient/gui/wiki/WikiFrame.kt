/*
 * Draws a resizable frame by cutting fixed regions out of one 345x207 texture and stretching them
 * to any size at or above the minimum. draw works out the right corner column, the bottom strip
 * row and the centred notch and seam positions, then sends each piece through part, which skips
 * pieces whose width or height is zero or negative. Edges are filled by stretching a
 * one-pixel-wide texture column or a one-pixel-tall texture row, so the frame scales without
 * tiling. The public insets tell callers where content may sit inside the border.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.mojang.blaze3d.systems.RenderSystem

import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * Nine-slice frame drawn from Cobblemon's `pokedex_base_green.png` 345x207 texture:
 * four corner pieces, stretched edge strips, a notch at the top middle and a seam at
 * the bottom middle. Content should stay inside [INSET_LEFT]/[INSET_RIGHT]/
 * [INSET_TOP]/[INSET_BOTTOM].
 */
object WikiFrame {
    private val texture = class_2960.method_60655("cobblemon", "textures/gui/pokedex/pokedex_base_green.png")
    private const val TEX_W = 345
    private const val TEX_H = 207
    private const val CORNER_W = 20
    private const val TOP_CORNER_H = 47     // texture region (0,0,20,47)
    private const val BOTTOM_CORNER_H = 45  // texture region (0,162,20,45)
    private const val TOP_H = 13            // (60,0,1,13) / (280,0,1,13)
    private const val BOTTOM_H = 11         // (60,196,1,11) / (280,196,1,11) / (170,196,5,11)
    private const val BOTTOM_V = 196
    private const val NOTCH_U = 111
    private const val NOTCH_W = 123
    private const val NOTCH_H = 17
    private const val SEAM_U = 170
    private const val SEAM_W = 5
    private const val STRETCH_U_LEFT = 60
    private const val STRETCH_U_RIGHT = 280
    private const val STRETCH_V = 100
    // Content insets inside the frame.
    const val INSET_LEFT = 18
    const val INSET_RIGHT = 18
    const val INSET_TOP = 13
    const val INSET_BOTTOM = 11
    // How far the top notch extends below the top strip.
    const val NOTCH_OVERHANG = 4
    // Smallest size the frame is drawn at.
    const val MIN_WIDTH = 163
    const val MIN_HEIGHT = 92

    fun draw(g: class_332, x: Int, y: Int, width: Int, height: Int) {
        // A frame that is too small is skipped outright rather than clamped. MIN_WIDTH is 2 ×
        // CORNER_W + NOTCH_W = 163 and MIN_HEIGHT is TOP_CORNER_H + BOTTOM_CORNER_H = 92. At
        // exactly those sizes the top strips and side strips come out zero wide or zero tall, and
        // part drops them.
        if (width < MIN_WIDTH || height < MIN_HEIGHT) return
        // Enable blending for the frame's transparent parts.
        RenderSystem.enableBlend()
        val right = x + width - CORNER_W
        val bottomY = y + height - BOTTOM_H
        // Centring uses integer division. For width 200, midX = x + 38, so the top strips span
        // x+20..x+38 and x+161..x+180. An odd leftover pixel goes to the right strip.
        val midX = x + ((width - NOTCH_W) / 2)
        val seamX = x + ((width - SEAM_W) / 2)
        // Top strips — flank the notch, never cross it.
        part(g, x + CORNER_W, y, midX - (x + CORNER_W), TOP_H, STRETCH_U_LEFT, 0, 1, TOP_H)
        part(g, midX + NOTCH_W, y, right - (midX + NOTCH_W), TOP_H, STRETCH_U_RIGHT, 0, 1, TOP_H)
        // Bottom strips — flank the seam, never cross it.
        part(g, x + CORNER_W, bottomY, seamX - (x + CORNER_W), BOTTOM_H, STRETCH_U_LEFT, BOTTOM_V, 1, BOTTOM_H)
        part(g, seamX + SEAM_W, bottomY, right - (seamX + SEAM_W), BOTTOM_H, STRETCH_U_RIGHT, BOTTOM_V, 1, BOTTOM_H)
        // Side strips — fill the gap between the top and bottom corners.
        val sideY = y + TOP_CORNER_H
        val sideBottom = y + height - BOTTOM_CORNER_H
        val sideH = sideBottom - sideY
        // Each side samples one 20x1 texture row at STRETCH_V and stretches it to sideH.
        part(g, x, sideY, CORNER_W, sideH, 0, STRETCH_V, CORNER_W, 1)
        // 325 is TEX_W − CORNER_W, the texture's right-hand 20-pixel column; the 162 used for the
        // bottom corners is TEX_H − BOTTOM_CORNER_H.
        part(g, right, sideY, CORNER_W, sideH, 325, STRETCH_V, CORNER_W, 1)
        // Notch at the top middle.
        part(g, midX, y, NOTCH_W, NOTCH_H, NOTCH_U, 0, NOTCH_W, NOTCH_H)
        // Seam at the bottom middle.
        part(g, seamX, bottomY, SEAM_W, BOTTOM_H, SEAM_U, BOTTOM_V, SEAM_W, BOTTOM_H)
        // Corners.
        part(g, x, y, CORNER_W, TOP_CORNER_H, 0, 0, CORNER_W, TOP_CORNER_H)
        part(g, right, y, CORNER_W, TOP_CORNER_H, 325, 0, CORNER_W, TOP_CORNER_H)
        part(g, x, y + height - BOTTOM_CORNER_H, CORNER_W, BOTTOM_CORNER_H, 0, 162, CORNER_W, BOTTOM_CORNER_H)
        part(g, right, y + height - BOTTOM_CORNER_H, CORNER_W, BOTTOM_CORNER_H, 325, 162, CORNER_W, BOTTOM_CORNER_H)
    }

    /** Draw the uw x vh texture region at (u,v) stretched to w x h at (x,y); skips empty sizes. */
    private fun part(g: class_332, x: Int, y: Int, w: Int, h: Int, u: Int, v: Int, uw: Int, vh: Int) {
        if (w <= 0 || h <= 0) return
        g.method_25293(texture, x, y, w, h, u.toFloat(), v.toFloat(), uw, vh, TEX_W, TEX_H)
    }
}
