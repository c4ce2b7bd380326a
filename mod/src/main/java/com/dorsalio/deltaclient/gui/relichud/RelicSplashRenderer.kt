package com.dorsalio.deltaclient.gui.relichud

import com.dorsalio.deltaclient.util.smallCaps

import kotlin.math.min

import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_7833

/**
 * Relic award stamp: a diagonal seal stamped across a full-width stripe.
 *
 * Composition:
 *  - a full-width stripe bisected diagonally into two panels
 *  - the relic name slams in rotated and scaled down onto the seam
 *  - a short shockwave ring expands from the seal
 *
 * Everything animates from the client-side splash timeline.
 */
object RelicSplashRenderer {

    private const val STRIP_H = 2
    /** Seam slant: horizontal px of lean per vertical px from the panel midline. */
    private const val SLANT = 0.364f // tan(20deg)
    /** Width of the lighter metal edge band that hugs the seam. */
    private const val EDGE_BAND_W = 4
    /** Gap between the two diagonal panels so the seam reads as a cut line. */
    private const val PANEL_GAP = 2

    // Stripe tones: two dark panels with gold and bronze seam edges.
    private const val LEFT_RGB = 0x141008
    private const val RIGHT_RGB = 0x1A1206
    private const val LEFT_EDGE_RGB = 0xE8B84B  // gold seam edge
    private const val RIGHT_EDGE_RGB = 0x8C6A2F // bronze seam edge
    private const val BASE_ALPHA = 0xE0

    /**
     * With an 8-tick slide-in this starts the slam at tick 4, while the panels are still arriving.
     */
    private const val STAMP_START = RelicSplashState.SLIDE_IN_TICKS - 4.0f
    private const val STAMP_SLAM_TICKS = 6.0f
    private const val RING_TICKS = 6.0f
    private const val STAMP_SCALE = 3.0f

    fun render(g: class_332, partialTick: Float) {
        if (!RelicSplashState.active) return
        val mc = class_310.method_1551()
        val font = mc.field_1772 ?: return

        val w = g.method_51421()
        val h = g.method_51443()
        // Clamped to the timeline so a late partial tick never pushes the eases past their ends.
        val age = (RelicSplashState.ageTicks + partialTick)
            .coerceIn(0.0f, RelicSplashState.TOTAL_TICKS.toFloat())

        val inT = (age / RelicSplashState.SLIDE_IN_TICKS).coerceIn(0.0f, 1.0f)
        val holdEnd = RelicSplashState.SLIDE_IN_TICKS + RelicSplashState.HOLD_TICKS
        val outT = ((age - holdEnd) / RelicSplashState.SLIDE_OUT_TICKS).coerceIn(0.0f, 1.0f)
        // Slide-in / slide-out progress.
        val presentation = min(easeOutCubic(inT), 1.0f - easeOutCubic(outT))
        val alphaF = 1.0f - outT
        // Below about 4% opacity the frame is skipped, which also ends drawing well before the
        // last tick.
        if (alphaF <= 0.04f) return
        val holdT = ((age - RelicSplashState.SLIDE_IN_TICKS) / RelicSplashState.HOLD_TICKS).coerceIn(0.0f, 1.0f)

        // Stripe: full width, vertically centered slightly above mid-screen.
        val centerX = w / 2
        val bandHeight = (h * 0.40f).toInt()
        val bandTop = (h * 0.45f).toInt() - bandHeight / 2
        val bandBottom = bandTop + bandHeight
        val bandCenterY = bandTop + bandHeight / 2

        // Slide offset: the panels move in from the screen edges toward the seam.
        val slide = (1.0f - presentation) * (w * 0.65f)

        val drift = 2.0f * holdT
        val baseA = (BASE_ALPHA * alphaF).toInt()
        val edgeA = (0xF0 * alphaF).toInt()

        // ── Stripe: diagonal panels + bright seam edges + cut gap ───────
        var y = bandTop
        while (y < bandBottom) {
            val yEnd = min(y + STRIP_H, bandBottom)
            val midY = (y + yEnd) / 2f
            // Notch the seam so the two panels never meet point-to-point: two
            // parallel slanted cuts with an empty gap between them, each panel
            // ending in a bright edge band next to the seam.
            val splitX = centerX + (bandCenterY - midY) * SLANT
            // Total gap is twice this value plus twice the drift, so the seam widens by up to 4 px
            // over the hold.
            val cutHalf = PANEL_GAP
            // As presentation goes 0 to 1, slide shrinks from 0.65 of screen width to 0, so each
            // panel starts well past its own edge.
            val leftRight = (splitX - cutHalf - drift - slide).toInt()  // right edge of left panel
            val leftBodyRight = leftRight - EDGE_BAND_W                  // where the body ends, edge band begins
            if (leftBodyRight > 0) {
                g.method_25294(0, y, leftBodyRight, yEnd, argb(baseA, LEFT_RGB))
            }
            if (leftRight > 0) {
                // Lower bound is clamped so the edge band stays on screen when the panel body has
                // slid fully off.
                g.method_25294(leftBodyRight.coerceAtLeast(0), y, leftRight, yEnd, argb(edgeA, LEFT_EDGE_RGB))
            }
            val rightLeft = (splitX + cutHalf + drift + slide).toInt()   // left edge of right panel
            val rightBodyLeft = rightLeft + EDGE_BAND_W                  // where the edge band ends, body begins
            if (rightBodyLeft < w) {
                g.method_25294(rightBodyLeft, y, w, yEnd, argb(baseA, RIGHT_RGB))
            }
            if (rightLeft < w) {
                // Right end is capped at w for the same reason as the left edge band.
                g.method_25294(rightLeft, y, rightBodyLeft.coerceAtMost(w), yEnd, argb(edgeA, RIGHT_EDGE_RGB))
            }
            y = yEnd
        }

        // ── Seal: relic name slams in, sized to fill the stripe ─────────
        if (age >= STAMP_START) {
            val stampT = ((age - STAMP_START) / STAMP_SLAM_TICKS).coerceIn(0.0f, 1.0f)
            // Scale falls from 7.5 at stampT 0 to 3.0 at stampT 1, overshooting a little below 3.0
            // on the way because easeOutBack peaks past 1.
            val scale = STAMP_SCALE * (2.5f - 1.5f * easeOutBack(stampT)) // fills the bar
            // Fades in over the first half of the slam, so stampA reaches full value at stampT
            // 0.5.
            val stampA = (255.0f * alphaF * (stampT * 2.0f).coerceAtMost(1.0f)).toInt().coerceIn(0, 255)
            if (stampA > 12) {
                // Small-cap glyph style (matches the overlay/widget typography).
                val title = RelicSplashState.title.smallCaps()
                val titleW = font.method_1727(title) / 2
                g.method_51448().method_22903()
                g.method_51448().method_46416(centerX.toFloat(), bandCenterY.toFloat(), 0f)
                // Rotation is applied after the translate, so the text pivots about the band
                // center rather than the screen origin.
                g.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-8f))
                g.method_51448().method_22905(scale, scale, 1f)
                // Drop shadow (gold), then the real text.
                g.method_51433(font, title, -titleW + 1, -font.field_2000 / 2 + 1, argb(stampA, LEFT_EDGE_RGB), false)
                g.method_51433(font, title, -titleW, -font.field_2000 / 2, argb(stampA, 0xFFFFFF), true)
                g.method_51448().method_22909()

                drawSubtitle(g, font, centerX, bandBottom - 13, stampA)
            }

            // Shockwave ring: expands from the seal as it lands.
            val ringT = (age - STAMP_START - STAMP_SLAM_TICKS) / RING_TICKS
            if (ringT in 0.0f..1.0f) {
                // The radius goes from 14 to 56 px; the ring is drawn as four 2 px edges of a
                // square.
                val radius = (14.0f + 42.0f * ringT).toInt()
                val ringA = (200.0f * (1.0f - ringT) * alphaF).toInt()
                if (ringA > 8) {
                    val c = argb(ringA, 0xFFFFFF)
                    val x0 = centerX - radius
                    val x1 = centerX + radius
                    val y0 = bandCenterY - radius
                    val y1 = bandCenterY + radius
                    g.method_25294(x0, y0, x1, y0 + 2, c)
                    g.method_25294(x0, y1 - 2, x1, y1, c)
                    g.method_25294(x0, y0 + 2, x0 + 2, y1 - 2, c)
                    g.method_25294(x1 - 2, y0 + 2, x1, y1 - 2, c)
                }
            }
        }
    }

    private fun drawSubtitle(g: class_332, font: class_327, centerX: Int, y: Int, alpha: Int) {
        val sub = RelicSplashState.subtitle
        if (sub.isBlank()) return
        // Floored at 16 so the subtitle stays faintly visible even when the stamp alpha is low.
        val a = alpha.coerceIn(16, 0xFF)
        g.method_51448().method_22903()
        g.method_51448().method_46416(centerX.toFloat(), y.toFloat(), 0f)
        g.method_51448().method_22905(1.1f, 1.1f, 1f)
        g.method_25300(font, sub.smallCaps(), 0, 0, argb(a, 0xFFFFFF))
        g.method_51448().method_22909()
    }

    // ── Easing ──────────────────────────────────────────────────────────

    private fun easeOutCubic(t: Float): Float {
        val x = 1.0f - t.coerceIn(0.0f, 1.0f)
        return 1.0f - x * x * x
    }

    /**
     * Standard back-ease: it overshoots past 1 near the end before settling at exactly 1 at t = 1.
     */
    private fun easeOutBack(t: Float): Float {
        val c1 = 1.70158f
        val c3 = c1 + 1.0f
        val x = t.coerceIn(0.0f, 1.0f) - 1.0f
        return 1.0f + c3 * x * x * x + c1 * x * x
    }

    /**
     * Alpha is clamped before shifting so an out-of-range value cannot spill into the sign bit or
     * the color bits.
     */
    private fun argb(alpha: Int, rgb: Int): Int =
        (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)
}
