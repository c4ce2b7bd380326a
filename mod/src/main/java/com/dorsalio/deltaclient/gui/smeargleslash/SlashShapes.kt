/*
 * Appends colored vertices for flat and gradient GUI shapes into one buffer taken from the
 * graphics context, and each vertex is transformed by the pose matrix read when the fill is
 * called. fillRoundedRect builds its shape from the private quad helper plus per-corner triangle
 * fans. flushBatch draws whatever has been buffered, so callers can issue several fills and then
 * flush once.
 */
package com.dorsalio.deltaclient.gui.smeargleslash

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import net.minecraft.class_1921
import net.minecraft.class_332
import net.minecraft.class_4588
import org.joml.Matrix4f

/**
 * Colored-quad primitives drawn straight into the GUI buffer source.
 * Every fill of one call goes into a single vertex consumer taken from
 * `class_1921.method_51784()`, using the current pose matrix.
 */
object SlashShapes {
    /** Rounded rectangle: three quads for the middle (one full-height
     *  column plus a left and right strip) and a 6-segment fan for each
     *  corner. The radius is capped at half the shorter side. */
    fun fillRoundedRect(guiGraphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, r: Float, argb: Int) {
        // Example: a 100×20 rect with r = 15 gives radius min(15, 10) = 10, so the side strips get
        // zero height and the corner fans alone round off the ends.
        val radius = r.coerceAtMost(min(x1 - x0, y1 - y0) / 2f)
        val vc = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val m = guiGraphics.method_51448().method_23760().method_23761()
        // Middle: full-height center column, then left and right strips.
        quad(vc, m, argb, x0 + radius, y0, x1 - radius, y1)
        // Side strips span only between the corner centers vertically, so they never overlap the
        // center column or the fans and no area is covered twice.
        quad(vc, m, argb, x0, y0 + radius, x0 + radius, y1 - radius)
        quad(vc, m, argb, x1 - radius, y0 + radius, x1, y1 - radius)
        // Corner fans, each segment emitted as a degenerate quad.
        // Order: TL, TR, BR, BL. Start angles 180°, 270°, 0°, 90°
        // so each fan covers the screen-Y-down quadrant for that
        // corner: TL → [180°, 270°] (screen-Y down, so 270° is up),
        // TR → [270°, 360°], BR → [0°, 90°], BL → [90°, 180°].
        val corners = arrayOf(
            Triple(x0 + radius, y0 + radius, 180f),
            Triple(x1 - radius, y0 + radius, 270f),
            Triple(x1 - radius, y1 - radius, 0f),
            Triple(x0 + radius, y1 - radius, 90f),
        )
        for ((cx, cy, startDeg) in corners) {
            val segments = 6
            // The fan starts on the arc at startDeg; each segment then joins the previous arc
            // point to the next one.
            var px = cx + radius * cos(Math.toRadians(startDeg.toDouble())).toFloat()
            var py = cy + radius * sin(Math.toRadians(startDeg.toDouble())).toFloat()
            for (i in 1..segments) {
                // Each step advances 90/6 = 15°, so for TL the points fall at 195°, 210°, … 270°,
                // ending exactly where the next edge strip begins.
                val a = Math.toRadians((startDeg + 90f * i / segments).toDouble())
                val x = cx + radius * cos(a).toFloat()
                val y = cy + radius * sin(a).toFloat()
                // Each segment is the triangle center, new point, previous point, with the last
                // vertex repeated to fill out the four-vertex quad.
                vc.method_22918(m, cx, cy, 0f).method_39415(argb)
                vc.method_22918(m, x, y, 0f).method_39415(argb)
                vc.method_22918(m, px, py, 0f).method_39415(argb)
                vc.method_22918(m, px, py, 0f).method_39415(argb) // repeated vertex closes the quad as a triangle
                // Carrying the point forward makes neighbouring segments share an edge, leaving no
                // gaps in the fan.
                px = x
                py = y
            }
        }
    }

    /** Linear vertical gradient quad — top edge uses [topArgb], bottom
     *  edge uses [bottomArgb]. */
    fun fillGradientQuad(
        guiGraphics: class_332,
        x0: Float, y0: Float, x1: Float, y1: Float,
        topArgb: Int, bottomArgb: Int,
    ) {
        val vc = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val m = guiGraphics.method_51448().method_23760().method_23761()
        // Same vertex order as quad (top-left, bottom-left, bottom-right, top-right), so the
        // colour is blended from topArgb down to bottomArgb across the height.
        vc.method_22918(m, x0, y0, 0f).method_39415(topArgb)
        vc.method_22918(m, x0, y1, 0f).method_39415(bottomArgb)
        vc.method_22918(m, x1, y1, 0f).method_39415(bottomArgb)
        vc.method_22918(m, x1, y0, 0f).method_39415(topArgb)
    }

    /** Draws everything buffered in the GUI buffer source so far. */
    fun flushBatch(guiGraphics: class_332) {
        guiGraphics.method_51450().method_22993()
    }

    /** Append a single quad's 4 vertices to [vc], starting at (ax, ay). */
    private fun quad(vc: class_4588, m: Matrix4f, argb: Int, ax: Float, ay: Float, bx: Float, by: Float) {
        // The corners run (a,a), (a,b), (b,b), (b,a), so a is one corner and b the diagonally
        // opposite one.
        vc.method_22918(m, ax, ay, 0f).method_39415(argb)
        vc.method_22918(m, ax, by, 0f).method_39415(argb)
        vc.method_22918(m, bx, by, 0f).method_39415(argb)
        vc.method_22918(m, bx, ay, 0f).method_39415(argb)
    }
}
