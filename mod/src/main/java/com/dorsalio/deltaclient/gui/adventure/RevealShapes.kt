/*
 * Fills circles, capsules, convex polygons and triangles in a single ARGB colour by writing quads
 * into the buffer obtained from guiGraphics, with each vertex passed through the matrix taken from
 * it. Every public shape reduces to triangle fans or a single quad, and strokeSegment and
 * fillTriangle only forward to the others.
 */
package com.dorsalio.deltaclient.gui.adventure

import net.minecraft.class_1921
import net.minecraft.class_332
import net.minecraft.class_4588
import org.joml.Matrix4f
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// Filled shapes drawn as quads into the gui render type; a triangle is a quad
// whose last vertex repeats.
object RevealShapes {

    /**
     * Looks up the buffer and matrix once per call and hands both to body, so all of a shape's
     * vertices share them.
     */
    private inline fun buffer(guiGraphics: class_332, body: (class_4588, Matrix4f) -> Unit) {
        val vc = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val m = guiGraphics.method_51448().method_23760().method_23761()
        body(vc, m)
    }

    private fun tri(vc: class_4588, m: Matrix4f, x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, argb: Int) {
        vc.method_22918(m, x0, y0, 0f).method_39415(argb)
        vc.method_22918(m, x1, y1, 0f).method_39415(argb)
        vc.method_22918(m, x2, y2, 0f).method_39415(argb)
        vc.method_22918(m, x2, y2, 0f).method_39415(argb)
    }

    fun fillCircle(guiGraphics: class_332, cx: Float, cy: Float, r: Float, argb: Int, segments: Int = 24) {
        buffer(guiGraphics) { vc, m ->
            var px = cx + r
            var py = cy
            for (i in 1..segments) {
                val a = i * (2.0 * PI / segments)
                val nx = cx + r * cos(a).toFloat()
                val ny = cy + r * sin(a).toFloat()
                tri(vc, m, cx, cy, nx, ny, px, py, argb)
                px = nx
                py = ny
            }
        }
    }

    fun fillCapsule(guiGraphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, r: Float, argb: Int) {
        val dx = x1 - x0
        val dy = y1 - y0
        val len = sqrt(dx * dx + dy * dy)
        // For (0,0) to (10,0) with r 2 the offset is (0,2), giving corners (0,2), (10,2), (10,-2)
        // and (0,-2); endpoints closer than 1e-3 skip the body and leave only the round caps.
        if (len > 1e-3f) {
            val px = -dy / len * r
            val py = dx / len * r
            buffer(guiGraphics) { vc, m ->
                vc.method_22918(m, x0 + px, y0 + py, 0f).method_39415(argb)
                vc.method_22918(m, x1 + px, y1 + py, 0f).method_39415(argb)
                vc.method_22918(m, x1 - px, y1 - py, 0f).method_39415(argb)
                vc.method_22918(m, x0 - px, y0 - py, 0f).method_39415(argb)
            }
        }
        fillCircle(guiGraphics, x0, y0, r, argb, segments = 12)
        fillCircle(guiGraphics, x1, y1, r, argb, segments = 12)
    }

    // pts = [x0, y0, x1, y1, ...], convex, either winding
    fun fillConvexPoly(guiGraphics: class_332, pts: FloatArray, argb: Int) {
        // An odd-length array drops its last value, and fewer than three points draws nothing.
        val n = pts.size / 2
        if (n < 3) return
        // Twice the signed shoelace area, whose sign gives the winding; (0,0), (1,0), (0,1) gives
        // 1.
        var area = 0f
        for (i in 0 until n) {
            val j = (i + 1) % n
            area += pts[i * 2] * pts[j * 2 + 1] - pts[j * 2] * pts[i * 2 + 1]
        }
        buffer(guiGraphics) { vc, m ->
            for (i in 1 until n - 1) {
                // Fans from point 0 and swaps each pair when the area is positive, so both
                // windings emit triangles of one orientation, matching fillCircle's centre, next,
                // previous order.
                val (a, b) = if (area > 0) (i + 1) to i else i to (i + 1)
                tri(vc, m, pts[0], pts[1], pts[a * 2], pts[a * 2 + 1], pts[b * 2], pts[b * 2 + 1], argb)
            }
        }
    }

    fun fillTriangle(guiGraphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, argb: Int) {
        fillConvexPoly(guiGraphics, floatArrayOf(x0, y0, x1, y1, x2, y2), argb)
    }

    // a line drawn as a thin capsule
    fun strokeSegment(guiGraphics: class_332, ax: Float, ay: Float, bx: Float, by: Float, halfWidth: Float, argb: Int) {
        fillCapsule(guiGraphics, ax, ay, bx, by, halfWidth, argb)
    }
}
