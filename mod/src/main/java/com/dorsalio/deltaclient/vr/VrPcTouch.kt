/*
 * Turns a panel-local ray or point into screen coordinates on a panel centered at the origin in
 * the z = 0 plane. raycast normalizes the ray, keeps only rays that start in front of the panel
 * and head toward it, finds the hit distance, then passes the hit point to project. project checks
 * a depth band and maps the point into a pixel rectangle. All distance limits scale with
 * worldScale, and rejected input yields null.
 */
package com.dorsalio.deltaclient.vr

import kotlin.math.absoluteValue
import org.joml.Vector3f
import org.joml.Vector3fc

object VrPcTouch {
    data class Contact(val x: Double, val y: Double, val distance: Float)

    /** Intersects a panel-local ray with the panel plane (z = 0) and maps the hit to screen coordinates. */
    fun raycast(
        origin: Vector3fc,
        direction: Vector3fc,
        panelWidth: Float,
        panelHeight: Float,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        worldScale: Float,
    ): Contact? {
        if (!origin.isFinite || !direction.isFinite || !worldScale.isFinite() || worldScale <= 0f) {
            return null
        }
        val length = direction.length()
        if (!length.isFinite() || length < 1e-6f || origin.z() < 0f) return null

        val localDirection = Vector3f(direction).div(length)
        if (localDirection.z >= -1e-5f) return null

        /**
         * An origin at z 0.5 with direction z -1 gives distance 0.5, which must lie in 0.005 to 3
         * times worldScale.
         */
        val distance = -origin.z() / localDirection.z
        if (!distance.isFinite() ||
            distance < 0.005f * worldScale ||
            distance > 3.0f * worldScale
        ) {
            return null
        }

        /**
         * Flattened onto the plane so the depth band in project always passes.
         */
        val localPoint = Vector3f(origin).fma(distance, localDirection).also { it.z = 0f }
        return project(
            local = localPoint,
            panelWidth = panelWidth,
            panelHeight = panelHeight,
            x = x,
            y = y,
            width = width,
            height = height,
            worldScale = worldScale,
        )?.copy(distance = distance)
    }

    fun project(
        local: Vector3fc,
        panelWidth: Float,
        panelHeight: Float,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        worldScale: Float,
    ): Contact? {
        if (!local.isFinite || !panelWidth.isFinite() || !panelHeight.isFinite() ||
            !worldScale.isFinite() || panelWidth <= 0f || panelHeight <= 0f ||
            worldScale <= 0f || width <= 0 || height <= 0
        ) return null
        // Lets a point count from slightly behind the panel to a little in front of it.
        if (local.z() < -0.025f * worldScale ||
            local.z() > 0.1f * worldScale
        ) {
            return null
        }
        // Panel width 0.75 and local x 0.1875 give u 0.75, so x 0 and width 800 map to 600; v
        // flips y because screen y grows downward.
        val u = local.x() / panelWidth + 0.5
        val v = 0.5 - local.y() / panelHeight
        // The half-open range keeps results strictly below x + width and y + height.
        if (u < 0.0 || u >= 1.0 || v < 0.0 || v >= 1.0) return null
        return Contact(
            x = x + u * width,
            y = y + v * height,
            distance = local.z().absoluteValue,
        )
    }
}
