/*
 * A screen class whose companion keeps static state about which session the user last closed, so
 * later screen instances can tell a user dismissal from one made within the last 10 seconds. The
 * companion also builds the coloured stat-spread text rows. Private helpers turn rectangle fills
 * over `[x0, y0, x1, y1]` arrays into borders, stepped rounded shapes, chevrons, segmented bars
 * and scrollbars. Each text helper that scales pushes the pose, scales it and pops it again, so no
 * scale leaks into later drawing. Hover values are eased once per frame, and UI sounds are fired
 * with errors ignored.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.cobblemon.mod.common.CobblemonSounds
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_437
import net.minecraft.class_5481

class AdventureScreen : class_437(class_2561.method_43473()) {

    /**
     * Id of the session this screen belongs to; 0 is the value closedByUserJustNow treats as no
     * session.
     */
    private var sessionId = 0

    companion object {
        /** Most recent session id the user closed. */
        internal var lastUserClosedSessionId = 0

        /** Wall-clock time of that close. */
        internal var lastUserClosedAt = 0L

        /** True when the user closed this session's screen within the last 10 seconds. */
        internal fun closedByUserJustNow(sessionId: Int): Boolean =
            sessionId != 0
                && sessionId == lastUserClosedSessionId
                && System.currentTimeMillis() - lastUserClosedAt < 10_000L

        /** Resets the recorded close so a new session always opens. */
        internal fun forgetUserClose() {
            // Zeroing the id makes closedByUserJustNow false for every session, since it rejects
            // id 0 before comparing ids.
            lastUserClosedSessionId = 0
            lastUserClosedAt = 0L
        }

        /** "label: total/max (pct%)" -- the stat-spread headline. */
        internal fun spreadHeader(label: String, total: Int, max: Int): class_2561 = class_2561.method_43470("$label: ")
            .method_54663(0x9AA3B2)
            .method_10852(class_2561.method_43470("$total/$max").method_54663(0xFFFFFF))
            .method_10852(class_2561.method_43470(" (${total * 100 / max}%)").method_54663(0x9AA3B2))

        /**
         * Read by index together with STAT_COLORS in spreadLine, so the two arrays must have the
         * same length and order.
         */
        private val STAT_LABELS: Array<String>
        private val STAT_COLORS: IntArray

        /** One stat-spread line: each label followed by its value in that stat's own colour. */
        internal fun spreadLine(values: IntArray): class_2561 {
            // Each label and value is appended as a separate sibling so it keeps its own colour.
            val line = class_2561.method_43470("")
            STAT_LABELS.forEachIndexed { i, label ->
                if (i > 0) line.method_10852(class_2561.method_43470("  "))
                line.method_10852(class_2561.method_43470(label).method_54663(0x9AA3B2))
                // Indices past the end of values show 0, so a short or empty array still yields
                // one entry per label.
                line.method_10852(class_2561.method_43470(" ${if (i in values.indices) values[i] else 0}").method_54663(STAT_COLORS[i]))
            }
            return line
        }
    }

    // Border-status labels with their display colours.
    private enum class BorderStateLabel(val label: String, val rgb: Int) {
        /**
         * These are 24-bit RGB values with no alpha byte, unlike the 0xFF-prefixed colours passed
         * to the fills below.
         */
        UNCLAIMED("Unclaimed", 0xFFC94A),
        CLAIMED("Claimed", 0x55D96A),
    }

    /** A bundle's short label together with its text lines. */
    private class BundleBlock(val short: String, val lines: List<class_2561>)

    private class ClaimAllState(val borders: Int, val total: Long, val currency: String)

    // ---- drawing helpers ------------------------------------------------------------------

    private fun drawBorder(g: class_332, r: IntArray, color: Int) {
        /**
         * The top and bottom rows span the full width, and the side columns skip those rows, so no
         * pixel is filled twice and a translucent colour stays even at the corners.
         */
        g.method_25294(r[0], r[1], r[2], r[1] + 1, color)
        g.method_25294(r[0], r[3] - 1, r[2], r[3], color)
        g.method_25294(r[0], r[1] + 1, r[0] + 1, r[3] - 1, color)
        g.method_25294(r[2] - 1, r[1] + 1, r[2], r[3] - 1, color)
    }

    /** A rounded-rect fill: corners are approximated by insetting the edge rows and columns. */
    private fun fillRoundedButton(g: class_332, r: IntArray, color: Int) {
        // None of these fills overlap, and each row is inset by how near it is to an edge; for r =
        // [0,0,20,12], row 0 spans x 4..15, row 1 spans 2..17, rows 2-3 span 1..18 and rows 4-7
        // span 0..19.
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[3], color) // centre band
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[3] - 1, color) // inner side steps
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[3] - 2, color) // corner steps
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[3] - 2, color)
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color) // outer edge columns
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color)
    }

    /** A rounded-button outline -- four edge strips plus stepped corners, matching
     *  [fillRoundedButton]'s shape. */
    private fun drawRoundedButtonBorder(g: class_332, r: IntArray, color: Int) {
        // The straight strips stop 4px short of each corner, and the step rectangles below trace
        // the same stair edge that fillRoundedButton leaves.
        g.method_25294(r[0] + 4, r[1], r[2] - 4, r[1] + 1, color) // top
        g.method_25294(r[0] + 4, r[3] - 1, r[2] - 4, r[3], color) // bottom
        g.method_25294(r[0], r[1] + 4, r[0] + 1, r[3] - 4, color) // left
        g.method_25294(r[2] - 1, r[1] + 4, r[2], r[3] - 4, color) // right
        g.method_25294(r[0] + 2, r[1] + 1, r[0] + 4, r[1] + 2, color) // corner steps
        g.method_25294(r[2] - 4, r[1] + 1, r[2] - 2, r[1] + 2, color)
        g.method_25294(r[0] + 1, r[1] + 2, r[0] + 2, r[1] + 4, color)
        g.method_25294(r[2] - 2, r[1] + 2, r[2] - 1, r[1] + 4, color)
        g.method_25294(r[0] + 2, r[3] - 2, r[0] + 4, r[3] - 1, color)
        g.method_25294(r[2] - 4, r[3] - 2, r[2] - 2, r[3] - 1, color)
        g.method_25294(r[0] + 1, r[3] - 4, r[0] + 2, r[3] - 2, color)
        g.method_25294(r[2] - 2, r[3] - 4, r[2] - 1, r[3] - 2, color)
    }

    /** A right-facing chevron (›) centred on [cy] -- brighter when [hovered]. */
    private fun drawChevron(g: class_332, x: Int, cy: Int, hovered: Boolean) {
        // Both colours carry a full alpha byte, and toInt() is needed because these literals
        // exceed Int's range.
        val color = if (hovered) 0xFFFFFFFF.toInt() else 0xFF9AA3B2.toInt()
        var i = 0
        while (i < 4) {
            // Each pass draws a 2x1 cell on each arm; the upper arm runs from row cy-4 down to
            // cy-1 and the lower arm from cy+3 up to cy, meeting in a tip at x+3..x+4.
            g.method_25294(x + i, cy - 4 + i, x + i + 2, cy - 3 + i, color)
            g.method_25294(x + i, cy + 3 - i, x + i + 2, cy + 4 - i, color)
            i++
        }
    }

    /** A segmented stat bar: [segments] tiles across (x,y,w,h), the first
     *  [filled] drawn as lit cells in [accent], the rest as faint empty slots. */
    private fun drawSegmentedBar(
        g: class_332,
        x: Int, y: Int, w: Int, h: Int,
        segments: Int, filled: Int, accent: Int,
    ) {
        // The early return avoids dividing by zero segments.
        if (segments <= 0) return
        val gap = 2
        // Segment width is fractional, for example w=100 with 5 segments gives 18.4, and edges are
        // rounded per segment: 0..18, 20..39, 41..59. The 1px floor keeps tiles visible when the
        // gaps alone exceed w, at the cost of spilling past it.
        val segW = ((w - gap * (segments - 1)).toFloat() / segments).coerceAtLeast(1f)
        var sx = x.toFloat()
        for (i in 0 until segments) {
            val x0 = sx.roundToInt()
            val x1 = (sx + segW).roundToInt()
            // A filled count at or above segments lights every tile, and one of zero or less
            // lights none.
            if (i < filled) {
                g.method_25294(x0, y, x1, y + h, argb(230, accent))
                g.method_25294(x0, y, x1, y + 1, argb(128, 0xFFFFFF)) // glint strip
            } else {
                g.method_25294(x0, y, x1, y + h, argb(0x66, 0x000000))
            }
            sx += segW + gap
        }
    }

    /** A thin scrollbar track and thumb for a scrollable box -- drawn only when the content
     *  actually overflows. */
    private fun drawVerticalScrollbar(
        g: class_332,
        x: Int, top: Int, bottom: Int,
        scroll: Int, maxScroll: Int,
    ) {
        // With nothing to scroll, no track is drawn at all.
        if (maxScroll <= 0) return
        val viewH = bottom - top
        val total = viewH + maxScroll
        // The thumb height is the visible share of the content, with a 12px minimum; for viewH 100
        // and maxScroll 300 it is 100*100/400 = 25, and scroll 150 puts it at top + 75*150/300 =
        // top + 37.
        val thumbH = max(12, viewH * viewH / total)
        val thumbY = top + (viewH - thumbH) * scroll / maxScroll
        g.method_25294(x, top, x + 3, bottom, 0xFF0D2133.toInt())
        g.method_25294(x, thumbY, x + 3, thumbY + thumbH, argb(0xC0, 0x9DDCFA))
    }

    /** Fills an approximately rounded rectangle by insetting the corner pixels; a plain
     *  rectangle when either side is under 6px. */
    private fun fillRounded(g: class_332, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
        val w = x1 - x0
        val h = y1 - y0
        // Below 6px the stepped corners would not fit, so a plain rectangle is used.
        if (w < 6 || h < 6) {
            g.method_25294(x0, y0, x1, y1, color)
            return
        }
        // The corner cut here is only 2px deep, shallower than the 4px steps of fillRoundedButton.
        g.method_25294(x0 + 2, y0, x1 - 2, y1, color) // centre column strip
        g.method_25294(x0 + 1, y0 + 1, x0 + 2, y1 - 1, color) // left side steps
        g.method_25294(x1 - 2, y0 + 1, x1 - 1, y1 - 1, color) // right side steps
        g.method_25294(x0, y0 + 2, x0 + 1, y1 - 2, color) // outer columns
        g.method_25294(x1 - 1, y0 + 2, x1, y1 - 2, color)
    }

    /** Width of [s] drawn at [scale], in pixels, rounded up. */
    private fun sw(s: String, scale: Float): Int = ceil((field_22793.method_1727(s) * scale).toDouble()).toFloat().toInt()

    /** Draws [s] at integer pixel position (x,y) in colour [color] at [scale], shadowed. */
    private fun drawScaled(g: class_332, s: String, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Dividing the position by scale cancels the pose scaling, so the text lands at (x, y) in
        // screen pixels; for example x=50 at scale 0.5 becomes 100, which is drawn at 50.
        g.method_51433(field_22793, s, Math.round(x / scale), Math.round(y / scale), color, true)
        // Popping restores the pose pushed above, so the scale does not apply to anything drawn
        // later.
        pose.method_22909()
    }

    /** [class_5481] variant of [drawScaled]. */
    private fun drawScaled(g: class_332, seq: class_5481, x: Int, y: Int, color: Int, scale: Float) {
        val pose = g.method_51448()
        pose.method_22903()
        pose.method_22905(scale, scale, 1f)
        // Same position compensation as the String variant, using the sequence draw call.
        g.method_51430(field_22793, seq, Math.round(x / scale), Math.round(y / scale), color, true)
        pose.method_22909()
    }

    /** Draws [s] horizontally centred on [cx] at row [y], optionally shadowed. */
    private fun drawCenteredScaled(
        g: class_332,
        s: String,
        cx: Int,
        y: Int,
        color: Int,
        scale: Float,
        shadow: Boolean = true,
    ) {
        val pose = g.method_51448()
        pose.method_22903()
        // Translate to the centre point, then scale and draw the text centred on zero.
        pose.method_46416(cx.toFloat(), y.toFloat(), 0f)
        pose.method_22905(scale, scale, 1f)
        // The offset is in unscaled font units because scaling is applied after the translate, so
        // the text stays centred on cx at any scale.
        g.method_51433(field_22793, s, -field_22793.method_1727(s) / 2, 0, color, shadow)
        pose.method_22909()
    }

    /** Trims [text] to fit [maxWidth] pixels, adding an ellipsis when cut. */
    private fun ellipsize(text: String, maxWidth: Int): String {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (field_22793.method_1727(text) <= maxWidth) return text
        val ell = "\u2026"
        // Trimming to maxWidth minus the ellipsis width keeps the result within maxWidth. The 0
        // floor covers a maxWidth narrower than the ellipsis, where only the ellipsis is returned.
        return field_22793.method_27523(text, (maxWidth - field_22793.method_1727(ell)).coerceAtLeast(0)) + ell
    }

    /** [ellipsize] twin for text drawn at [scale]: [maxWidth] is in scaled pixels, so it is
     *  converted to unscaled measure space here. */
    private fun ellipsizeScaled(text: String, maxWidth: Int, scale: Float): String =
        ellipsize(text, (maxWidth / scale).toInt())

    /** Word-wraps [text] to [widthPx] scaled pixels at [scale] (at least 10 unscaled pixels). */
    private fun wrap(text: String, widthPx: Int, scale: Float): List<class_5481> =
        field_22793.method_1728(class_2561.method_43470(text), (widthPx / scale).toInt().coerceAtLeast(10))

    /** [wrap] as plain strings with trailing whitespace trimmed. */
    private fun wrapStrings(text: String, widthPx: Int, scale: Float): List<String> =
        field_22793.method_27527().method_27498(text, (widthPx / scale).toInt().coerceAtLeast(10), class_2583.field_24360)
            .map { it.string.trimEnd().toString() }

    /** Point-in-rect test for an `[x0, y0, x1, y1]` pane rect. */
    private fun hit(r: IntArray, x: Int, y: Int) = x >= r[0] && x < r[2] && y >= r[1] && y < r[3]

    /** Eases `values[index]` toward 1 on hover / 0 off, at roughly 14/s; out-of-range
     *  indices are ignored. */
    private fun advanceHover(values: FloatArray, index: Int, hovered: Boolean, dt: Float) {
        if (index !in values.indices) return
        val target = if (hovered) 1f else 0f
        // This is exponential smoothing, and the factor is capped at 1 so a long frame (dt of
        // about 0.071s or more) snaps to the target instead of overshooting. For example, at
        // dt=0.016 a value of 0 moves to about 0.224.
        values[index] += (target - values[index]) * min(1f, dt * 14f)
    }

    /** [rgb] at [alpha] 0-255. */
    private fun argb(alpha: Int, rgb: Int): Int = (alpha.coerceIn(0, 255) shl 24) or (rgb and 0xFFFFFF)

    /** easeOutBack: an overshoot-and-settle curve -- 0 -> 0, overshoots
     *  past 1 mid-flight, lands exactly on 1 at t=1. */
    private fun easeOutBack(t: Float): Float {
        // At t=0 this gives 1 - 2.70158 + 1.70158 = 0, and at t=1 it gives exactly 1. At t=0.5 it
        // gives 1 - 0.3377 + 0.4254, about 1.088, which is the overshoot.
        val c1 = 1.70158f
        val c3 = c1 + 1f
        val x = t - 1f
        return 1f + c3 * x * x * x + c1 * x * x
    }

    /** Plays the vanilla UI button click; failures are swallowed. */
    private fun playClick() {
        runCatching {
            // The safe calls skip the sound when the client or its sound manager is null, and
            // runCatching absorbs any exception from playing it.
            field_22787?.method_1483()
                ?.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
        }
    }

    /** Plays Cobblemon's short Pokedex click as a UI sound; failures are swallowed. */
    private fun playPick() {
        runCatching {
            field_22787?.method_1483()?.method_4873(
                class_1109.method_4758(CobblemonSounds.POKEDEX_CLICK_SHORT, 1.0f),
            )
        }
    }

    /**
     * Wall-clock milliseconds, the same clock used for lastUserClosedAt.
     */
    private fun now(): Long = System.currentTimeMillis()
}
