package com.dorsalio.deltaclient.gui.pinball

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.class_1921
import net.minecraft.class_332
import net.minecraft.class_4588
import org.joml.Matrix4f

/**
 * Filled-geometry primitives for the pinball renderer, emitted as quads into the
 * `class_1921.method_51784()` buffer. Triangles are sent as degenerate quads ([tri]).
 */
object PinballShapes {

    /** Grab the buffer and current pose matrix for this [guiGraphics]. */
    private inline fun buffer(guiGraphics: class_332, body: (class_4588, Matrix4f) -> Unit) {
        val buffer = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val matrix4f = guiGraphics.method_51448().method_23760().method_23761()
        body(buffer, matrix4f)
    }

    /** One triangle as a degenerate quad (the last vertex is repeated). */
    private fun tri(vc: class_4588, m: Matrix4f, x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, argb: Int) {
        vc.method_22918(m, x0, y0, 0f).method_39415(argb)
        vc.method_22918(m, x1, y1, 0f).method_39415(argb)
        vc.method_22918(m, x2, y2, 0f).method_39415(argb)
        // The third vertex is repeated because the buffer takes quads; a zero-area fourth corner
        // makes the quad draw as one triangle.
        vc.method_22918(m, x2, y2, 0f).method_39415(argb)
    }

    /** Filled disc — triangle fan about the center. */
    fun fillCircle(guiGraphics: class_332, cx: Float, cy: Float, r: Float, argb: Int, segments: Int = 24) {
        val buffer = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val matrix4f = guiGraphics.method_51448().method_23760().method_23761()
        val m = matrix4f
        val vc = buffer
        val tau = 2.0 * Math.PI
        // The fan starts at angle 0, so the last segment ends back on this point and closes the
        // disc.
        var px = cx + r
        var py = cy
        for (i in 1..segments) {
            val a = i * (tau / segments)
            val x = cx + r * cos(a).toFloat()
            val y = cy + r * sin(a).toFloat()
            tri(vc, m, cx, cy, x, y, px, py, argb)
            px = x; py = y
        }
    }

    /** Stadium — a quad between the two end caps plus a disc at each. */
    fun fillCapsule(guiGraphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, r: Float, argb: Int) {
        val dx = x1 - x0
        val dy = y1 - y0
        val len = sqrt(dx * dx + dy * dy)
        // For a near-zero length there is no direction to take a normal from, so only the end
        // discs are drawn.
        if (len > 1e-3f) {
            // (px, py) is the unit normal scaled by r, giving the side edges of the stadium.
            val px = -dy / len * r
            val py = dx / len * r
            val buffer = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
            val matrix4f = guiGraphics.method_51448().method_23760().method_23761()
            val m = matrix4f
            val vc = buffer
            vc.method_22918(m, x0 + px, y0 + py, 0f).method_39415(argb)
            vc.method_22918(m, x1 + px, y1 + py, 0f).method_39415(argb)
            vc.method_22918(m, x1 - px, y1 - py, 0f).method_39415(argb)
            vc.method_22918(m, x0 - px, y0 - py, 0f).method_39415(argb)
        }
        fillCircle(guiGraphics, x0, y0, r, argb, 12)
        fillCircle(guiGraphics, x1, y1, r, argb, 12)
    }

    /**
     * Filled convex polygon: `[x0,y0, x1,y1, …]` with ≥3 vertices, drawn as a fan from the first vertex.
     * The winding is taken from the signed polygon area so every fan triangle has the same orientation.
     */
    fun fillConvexPoly(guiGraphics: class_332, pts: FloatArray, argb: Int) {
        val n = pts.size / 2
        if (n < 3) return
        var area = 0f
        for (i in 0 until n) {
            val j = (i + 1) % n
            // Shoelace sum: its sign gives the winding, positive or negative, for the swap below.
            area += pts[i * 2] * pts[j * 2 + 1] - pts[j * 2] * pts[i * 2 + 1]
        }
        val buffer = guiGraphics.method_51450().getBuffer(class_1921.method_51784())
        val matrix4f = guiGraphics.method_51448().method_23760().method_23761()
        val m = matrix4f
        val vc = buffer
        for (k in 1 until n - 1) {
            // Swap the two outer vertices depending on the winding.
            val (i, j) = if (area > 0) (k + 1) to k else k to (k + 1)
            tri(vc, m, pts[0], pts[1], pts[i * 2], pts[i * 2 + 1], pts[j * 2], pts[j * 2 + 1], argb)
        }
    }

    fun fillTriangle(guiGraphics: class_332, x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, argb: Int) =
        fillConvexPoly(guiGraphics, floatArrayOf(x0, y0, x1, y1, x2, y2), argb)

    /** Thick segment (stadium). */
    fun strokeSegment(guiGraphics: class_332, ax: Float, ay: Float, bx: Float, by: Float, halfWidth: Float, argb: Int) =
        fillCapsule(guiGraphics, ax, ay, bx, by, halfWidth, argb)
}
