/*
 * Computes the window rectangle a portal covers on screen and the pixel buffer size to render it
 * at. The companion's project clips the portal's clip-space corners to the view volume, rejects
 * degenerate results, pads the pixel bounds and sizes the buffer against the previous area so it
 * does not change every frame. withCapacity re-centres an area onto a fixed buffer size, and crop
 * builds the matrix that zooms a projection onto the area.
 */
package com.dorsalio.deltaclient.ultraportal

import org.joml.Matrix4f
import org.joml.Vector4f
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Window-space 2D bounding area for the camera-aligned portal, in normalized window
 * coordinates together with the pixel size of the buffer it is rendered into.
 */
data class PortalViewArea(
    val u0: Float,
    val v0: Float,
    val uSize: Float,
    val vSize: Float,
    val width: Int,
    val height: Int,
) {
    /**
     * Keeps the area's centre but resizes it to the buffer's share of the window, clamped to stay
     * inside the window; a buffer wider than the window flips the range to [1 - u, 0]. Example:
     * buffer 512 in window 1024 gives u = 0.5; a centre at 0.9 gives 0.65, clamped to 0.5.
     */
    fun withCapacity(bufferWidth: Int, bufferHeight: Int, windowWidth: Int, windowHeight: Int): PortalViewArea {
        require(bufferWidth > 0 && bufferHeight > 0 && windowWidth > 0 && windowHeight > 0)

        val u = bufferWidth.toFloat() / windowWidth
        val v = bufferHeight.toFloat() / windowHeight
        val x = (u0 + uSize * 0.5f - u * 0.5f).coerceIn(minOf(0f, 1f - u), maxOf(0f, 1f - u))
        val y = (v0 + vSize * 0.5f - v * 0.5f).coerceIn(minOf(0f, 1f - v), maxOf(0f, 1f - v))
        return PortalViewArea(x, y, u, v, bufferWidth, bufferHeight)
    }

    /**
     * Applied after the projection, it maps NDC x from [2*u0 - 1, 2*(u0 + uSize) - 1] onto [-1,
     * 1], and y likewise; the offsets sit in the w column so they scale with w. Example: u0 = 0.5
     * and uSize = 0.5 send NDC 0.5 to 0 and NDC 1 to 1.
     */
    fun crop(projection: Matrix4f): Matrix4f =
        Matrix4f()
            .m00(1f / uSize)
            .m11(1f / vSize)
            .m30(-(2f * u0 + uSize - 1f) / uSize)
            .m31(-(2f * v0 + vSize - 1f) / vSize)
            .mul(projection)

    companion object {
        /**
         * Uses a moderate hysteresis instead of recomputing every frame: motion in either
         * direction stays stable until the desired buffer is larger. Growth snaps to 128 px
         * tiers with geometric headroom.
         */
        fun project(
            corners: List<Vector4f>,
            windowWidth: Int,
            windowHeight: Int,
            previous: PortalViewArea? = null,
        ): PortalViewArea? {
            if (windowWidth <= 0 || windowHeight <= 0 || corners.size < 3 || corners.any { !it.isFinite() }) return null

            // Clip the convex portal polygon against all homogeneous clip planes. This
            // eliminates sign ambiguity instead of trying to infer it from sampled edges.
            var polygon = corners
            for (plane in 0 until 6) {
                if (polygon.isEmpty()) return null

                val clipped = ArrayList<Vector4f>(polygon.size + 2)
                var last = polygon.last()
                var lastDistance = distance(last, plane)
                for (current in polygon) {
                    val currentDistance = distance(current, plane)
                    // A vertex is inside when its distance is at least zero. Where an edge crosses
                    // the plane, t = d_last / (d_last - d_current) is the crossing point, and it
                    // is interpolated on a copy so input vectors are not changed.
                    if ((lastDistance >= 0f) != (currentDistance >= 0f)) {
                        clipped += Vector4f(last).lerp(current, lastDistance / (lastDistance - currentDistance))
                    }
                    if (currentDistance >= 0f) clipped += current
                    last = current
                    lastDistance = currentDistance
                }
                polygon = clipped
            }
            if (polygon.size < 3 || polygon.any { it.w <= 0f }) return null

            // Rational polygon area is w-scale invariant and independent of winding; a
            // near-zero area rejects degenerate projections.
            var signedArea = 0.0
            for (i in polygon.indices) {
                val a = polygon[i]
                val b = polygon[(i + 1) % polygon.size]
                // Each term is the cross product of the two vertices' NDC positions, so the sum is
                // twice the signed area in NDC.
                signedArea += (a.x.toDouble() * b.y - b.x.toDouble() * a.y) / (a.w.toDouble() * b.w)
            }
            if (abs(signedArea) < 1.0e-10) return null

            var minX = Float.POSITIVE_INFINITY
            var minY = Float.POSITIVE_INFINITY
            var maxX = Float.NEGATIVE_INFINITY
            var maxY = Float.NEGATIVE_INFINITY
            for (c in polygon) {
                val x = (c.x / c.w * 0.5f + 0.5f) * windowWidth
                val y = (c.y / c.w * 0.5f + 0.5f) * windowHeight
                minX = minOf(minX, x); maxX = maxOf(maxX, x)
                minY = minOf(minY, y); maxY = maxOf(maxY, y)
            }
            if (maxX - minX < 0.01f || maxY - minY < 0.01f) return null

            minX = (minX - 4f).coerceAtLeast(0f); maxX = (maxX + 4f).coerceAtMost(windowWidth.toFloat())
            minY = (minY - 4f).coerceAtLeast(0f); maxY = (maxY + 4f).coerceAtMost(windowHeight.toFloat())

            val width = allocation(maxX - minX, windowWidth, previous?.width)
            val height = allocation(maxY - minY, windowHeight, previous?.height)
            // Centres the allocated size on the bounding box. allocation never returns more than
            // the window size, so the clamp range is never empty.
            val x = ((minX + maxX - width) * 0.5f).coerceIn(0f, (windowWidth - width).toFloat())
            val y = ((minY + maxY - height) * 0.5f).coerceIn(0f, (windowHeight - height).toFloat())
            return PortalViewArea(x / windowWidth, y / windowHeight, width.toFloat() / windowWidth, height.toFloat() / windowHeight, width, height)
        }

        // Keeps the previous size while it still covers the requirement, even when it is much
        // larger. Otherwise it grows to the larger of the next 128 px tier and twice the previous
        // size. Example: previous 384 and required 400 give max(512, 768) = 768.
        private fun allocation(required: Float, limit: Int, previous: Int?): Int {
            val retained = previous?.coerceIn(1, limit) ?: 0
            if (retained >= required) return retained
            val tier = (ceil(required / 128.0f).toInt() * 128)
            return maxOf(tier, retained * 2).coerceIn(1, limit)
        }

        // Planes 0 to 5 are -w <= x, x <= w, -w <= y, y <= w, -w <= z and z <= w, each inside when
        // the result is non-negative.
        private fun distance(v: Vector4f, plane: Int): Float = when (plane) {
            0 -> v.w + v.x
            1 -> v.w - v.x
            2 -> v.w + v.y
            3 -> v.w - v.y
            4 -> v.w + v.z
            else -> v.w - v.z
        }
    }
}
