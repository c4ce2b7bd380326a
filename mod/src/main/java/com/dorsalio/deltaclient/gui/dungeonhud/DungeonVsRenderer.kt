/*
 * Draws a timed "VS" intro overlay driven by DungeonVsState. A horizontal band is split along a
 * diagonal into a dark left panel and a reddish right panel. The local player is posed on the left
 * and the NPC on the right, each clipped to its own side, and a scaled "VS" stamp and an expanding
 * square ring follow at the center. render is called each frame with the partial tick and only
 * reads state fields. Panels slide in over SLIDE_IN_TICKS, drift apart during the hold, and slide
 * out while fading over SLIDE_OUT_TICKS.
 */
package com.dorsalio.deltaclient.gui.dungeonhud

import com.dorsalio.deltaclient.util.smallCaps
import net.minecraft.class_1309
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_490
import net.minecraft.class_7833
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.min

object DungeonVsRenderer {
    private const val STRIP_H = 2
    /**
     * Horizontal shift of the split per pixel of height: over a 100 px tall band the split moves
     * 36.4 px from top to bottom.
     */
    private const val SLANT = 0.364f
    private const val EDGE_BAND_W = 4
    private const val PANEL_GAP = 2
    private const val LEFT_RGB = 0x101418
    private const val RIGHT_RGB = 0x1A0E10
    private const val RIGHT_EDGE_RGB = 0xE5533C
    private const val BASE_ALPHA = 224

    /**
     * These timings are in ticks and are compared against the interpolated time t, not against
     * ageTicks.
     */
    private const val STAMP_START = 4f
    private const val STAMP_SLAM_TICKS = 6f
    private const val RING_TICKS = 6f

    fun render(g: class_332, partialTick: Float) {
        if (!DungeonVsState.active) return
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return

        val screenW = g.method_51421()
        val screenH = g.method_51443()

        // partialTick is added so motion stays smooth between ticks; the clamp keeps t in 0..62.
        val t = (DungeonVsState.ageTicks + partialTick).coerceIn(0f, DungeonVsState.TOTAL_TICKS.toFloat())

        val inT = ((t) / DungeonVsState.SLIDE_IN_TICKS).coerceIn(0f, 1f)
        // outT stays 0 until the slide-in and hold have elapsed (tick 50), then reaches 1 at tick
        // 62; at t=56 it is 0.5.
        val outT = ((t - (DungeonVsState.SLIDE_IN_TICKS + DungeonVsState.HOLD_TICKS)) / DungeonVsState.SLIDE_OUT_TICKS)
            .coerceIn(0f, 1f)

        // Taking the minimum makes presentation rise during slide-in, stay at 1 through the hold
        // and fall during slide-out; at t=4, inT=0.5 gives 0.875.
        val presentation = minOf(easeOutCubic(inT), 1f - easeOutCubic(outT))
        val alphaF = 1f - outT

        if (alphaF <= 0.04f) return

        // holdT runs 0..1 across the hold, so diagPhase pushes the panels up to 2 px further
        // apart.
        val holdT = ((t - DungeonVsState.SLIDE_IN_TICKS) / DungeonVsState.HOLD_TICKS).coerceIn(0f, 1f)

        val accent = DungeonHudRenderer.accentFor(DungeonVsState.category)

        val cx = screenW / 2
        // The band is 40% of screen height, centered at 45%: for screenH=240, bandH=96 and
        // bandY=108-48=60.
        val bandH = (screenH * 0.40f).toInt()
        val bandY = (screenH * 0.45f).toInt() - bandH / 2
        val bandBot = bandY + bandH
        val centerY = bandY + bandH / 2

        // At presentation 0 the panels are pushed 65% of the screen width outward: the left one to
        // the left, the right one to the right.
        val slideOffset = (1f - presentation) * (screenW * 0.65f)
        val diagPhase = holdT * 2f

        val panelBaseAlpha = (BASE_ALPHA * alphaF).toInt()
        val edgeAlpha = (240 * alphaF).toInt()

        // Draw the band in thin strips so the split between the two panels follows the slant.
        var y = bandY
        // Above the band center the split lies right of cx, and below it lies left: with cx=160,
        // centerY=108 and midY=61, slantAtRow≈160+47*0.364≈177.1.
        while (y < bandBot) {
            val nextY = min(y + STRIP_H, bandBot)
            val midY = (y + nextY) / 2f
            val slantAtRow = cx + (centerY - midY) * SLANT

            // The left panel ends at the split minus gap, phase and slide, and its last
            // EDGE_BAND_W pixels are an accent-colored stripe.
            val leftBodyEnd = (slantAtRow - PANEL_GAP - diagPhase - slideOffset).toInt()
            val leftBackStart = leftBodyEnd - EDGE_BAND_W

            // These checks skip strips pushed fully off-screen, and coerceAtLeast(0) trims an
            // accent stripe that is partly off the left edge.
            if (leftBackStart > 0) {
                g.method_25294(0, y, leftBackStart, nextY, DungeonHudRenderer.argb(panelBaseAlpha, LEFT_RGB))
            }
            if (leftBodyEnd > 0) {
                g.method_25294(leftBackStart.coerceAtLeast(0), y, leftBodyEnd, nextY,
                    DungeonHudRenderer.argb(edgeAlpha, accent))
            }

            // Mirror of the left side: a red edge stripe begins just right of the split, followed
            // by the dark right panel.
            val rightBackEnd = (slantAtRow + PANEL_GAP + diagPhase + slideOffset).toInt()
            val rightBackStart = rightBackEnd + EDGE_BAND_W

            if (rightBackStart < screenW) {
                g.method_25294(rightBackStart, y, screenW, nextY, DungeonHudRenderer.argb(panelBaseAlpha, RIGHT_RGB))
            }
            if (rightBackEnd < screenW) {
                g.method_25294(rightBackEnd, y, rightBackStart.coerceAtMost(screenW), nextY,
                    DungeonHudRenderer.argb(edgeAlpha, RIGHT_EDGE_RGB))
            }

            y = nextY
        }

        // The split's offset at the band's top and bottom edges. slashLeftX is its leftmost point
        // and slashRightX its rightmost, so rectangular clips built from them never cross the
        // slanted edge.
        val slantInsetAtMid = (bandH / 2f) * SLANT
        val slashLeftX = cx - slantInsetAtMid
        val slashRightX = cx + slantInsetAtMid

        // Entity size scales with band height; feet sit 18 px and names 13 px above the band
        // bottom.
        val pSize = bandH / 2.4f
        val footY = (bandBot - 18).toFloat()
        val nameY = bandBot - 13

        val player = mc.field_1724
        if (player != null) {
            val playerCx = screenW * 0.30f - slideOffset
            val clipRight = (slashLeftX - PANEL_GAP - diagPhase - slideOffset).toInt()
            // Rendering is skipped when the left panel is almost entirely pushed off. runCatching
            // keeps the paired clip end call running even if entity rendering throws.
            if (clipRight > 2) {
                g.method_44379(0, bandY, clipRight, bandBot)
                runCatching { renderPosedEntity(g, playerCx, footY, pSize, -25f, player) }
                g.method_44380()
            }
            val name = player.method_5477().string
            drawName(g, font, name, playerCx.toInt(), nameY, alphaF)
        }

        val level = mc.field_1687
        // The cast yields null when the id is missing or is not a living entity. In that case only
        // the name is drawn, vertically centered in the band.
        val npc = level?.method_8469(DungeonVsState.npcEntityId) as? class_1309
        val npcCx = screenW * 0.70f + slideOffset
        if (npc != null) {
            val clipLeft = (slashRightX + PANEL_GAP + diagPhase + slideOffset).toInt()
            if (clipLeft < screenW - 2) {
                g.method_44379(clipLeft, bandY, screenW, bandBot)
                runCatching { renderPosedEntity(g, npcCx, footY, pSize, 25f, npc) }
                g.method_44380()
            }
            drawName(g, font, DungeonVsState.npcName, npcCx.toInt(), nameY, alphaF)
        } else {
            drawName(g, font, DungeonVsState.npcName, npcCx.toInt(), centerY - 5, alphaF)
        }

        if (t >= STAMP_START) {
            val stampT = ((t - STAMP_START) / STAMP_SLAM_TICKS).coerceIn(0f, 1f)
            // easeOutBack takes the scale from 4*2.5=10 down to 4. Its overshoot briefly drops the
            // scale below 4 (about 3.4 at the peak) before it settles.
            val stampScale = 4.0f * (2.5f - 1.5f * easeOutBack(stampT))
            // Opacity reaches full at half the slam (stampT 0.5, three ticks in) and is then
            // limited only by the overall fade.
            val stampAlpha = (255f * alphaF * (stampT * 2f).coerceAtMost(1f)).toInt().coerceIn(0, 255)

            if (stampAlpha > 12) {
                val vsW = font.method_1727("VS") / 2
                // Translate to center, tilt -8°, then scale, so the text offsets by half its width
                // and height center it on the pivot. The accent copy, one pixel down-right, backs
                // the white text.
                g.method_51448().method_22903()
                g.method_51448().method_46416(cx.toFloat(), centerY.toFloat(), 0f)
                g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-8f))
                g.method_51448().method_22905(stampScale, stampScale, 1f)
                g.method_51433(font, "VS", -vsW + 1, -font.field_2000 / 2 + 1,
                    DungeonHudRenderer.argb(stampAlpha, accent), false)
                g.method_51433(font, "VS", -vsW, -font.field_2000 / 2,
                    DungeonHudRenderer.argb(stampAlpha, 0xFFFFFF), true)
                g.method_51448().method_22909()
            }

            // The ring starts when the slam ends (t=10) and lasts to t=16, growing from radius 14
            // to 56 while its alpha falls from 200 to 0. It is drawn as four 2 px thick edges of a
            // square.
            val ringT = (t - STAMP_START - STAMP_SLAM_TICKS) / RING_TICKS
            if (ringT in 0f..1f) {
                val ringR = (14f + 42f * ringT).toInt()
                val ringAlpha = (200f * (1f - ringT) * alphaF).toInt()
                if (ringAlpha > 8) {
                    val ringC = DungeonHudRenderer.argb(ringAlpha, 0xFFFFFF)
                    g.method_25294(cx - ringR, centerY - ringR, cx + ringR, centerY - ringR + 2, ringC)
                    g.method_25294(cx - ringR, centerY + ringR - 2, cx + ringR, centerY + ringR, ringC)
                    g.method_25294(cx - ringR, centerY - ringR + 2, cx - ringR + 2, centerY + ringR - 2, ringC)
                    g.method_25294(cx + ringR - 2, centerY - ringR + 2, cx + ringR, centerY + ringR - 2, ringC)
                }
            }
        }
    }

    /**
     * Blank names are skipped, and alpha is floored at 16. Text is placed relative to the
     * translated origin (cx, y) and scaled by 1.1 about that point.
     */
    private fun drawName(g: class_332, font: class_327, name: String, cx: Int, y: Int, alphaF: Float) {
        if (name.isBlank()) return
        val a = (255 * alphaF).toInt().coerceIn(16, 255)
        g.method_51448().method_22903()
        g.method_51448().method_46416(cx.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(1.1f, 1.1f, 1f)
        g.method_25300(font, smallCaps(name), 0, 0, DungeonHudRenderer.argb(a, 0xFFFFFF))
        g.method_51448().method_22909()
    }

    /**
     * Sets body yaw, yaw, pitch and both head-yaw fields so the entity faces the viewer turned by
     * the given yaw, renders it, then restores the saved values. The inner runCatching lets the
     * restore run even if rendering throws.
     */
    private fun renderPosedEntity(
        g: class_332,
        x: Float, footY: Float, pSize: Float,
        yaw: Float,
        e: class_1309
    ) {
        // A 10° tilt about X; flip composes a 180° turn about Z with that tilt.
        val cameraOrientation = Quaternionf().rotateX(Math.toRadians(10.0).toFloat())
        val flip = Quaternionf().rotateZ(Math.PI.toFloat()).mul(cameraOrientation)
        // Temporarily turn the entity toward the viewer; the original rotation is restored afterwards.
        val ob = e.field_6283
        val oy = e.method_36454()
        val ox = e.method_36455()
        val ohp = e.field_6259
        val oh = e.field_6241
        val baseYaw = 180f + yaw
        e.field_6283 = baseYaw
        e.method_36456(baseYaw)
        e.method_36457(0f)
        e.field_6241 = baseYaw
        e.field_6259 = baseYaw
        val scale = e.method_55693()
        // Lifts the model by half its height plus 1/16 of its scale; the render size is pSize
        // multiplied by the same scale.
        val translate = Vector3f(0f, e.method_17682() / 2f + 0.0625f * scale, 0f)
        runCatching {
            class_490.method_48472(g, x, footY, pSize * scale, translate, flip, cameraOrientation, e)
        }
        e.field_6283 = ob
        e.method_36456(oy)
        e.method_36457(ox)
        e.field_6259 = ohp
        e.field_6241 = oh
    }

    /**
     * Computes 1-(1-t)^3: fast at first, then easing into 1; t=0.5 gives 0.875.
     */
    private fun easeOutCubic(t: Float): Float {
        val x = 1f - t.coerceIn(0f, 1f)
        return 1f - x * x * x
    }

    /**
     * Maps 0 to 0 and 1 to 1, overshooting above 1 shortly before the end.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t.coerceIn(0f, 1f) - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }
}
