/*
 * Finds the GUI pixel that a room-space ray hits on a HUD plane, or null on a miss.
 */
package com.dorsalio.deltaclient.vr

import org.joml.Matrix4fc
import org.joml.Vector3f
import org.joml.Vector3fc

object VrHudRay {
    data class Point(val x: Double, val y: Double)

    fun project(
        inverseHudPlane: Matrix4fc,
        roomOrigin: Vector3fc,
        roomDirection: Vector3fc,
        guiWidth: Int,
        guiHeight: Int,
        maxDistance: Float = 5f,
    ): Point? {
        if (guiWidth <= 0 || guiHeight <= 0 || maxDistance <= 0f || !maxDistance.isFinite()) return null
        if (!roomOrigin.isFinite || !roomDirection.isFinite || roomDirection.lengthSquared() < 1.0e-6f) return null

        /**
         * The inverse matrix moves the ray into plane space, where the plane is z = 0.
         */
        val origin = inverseHudPlane.transformPosition(roomOrigin, Vector3f())
        val direction = inverseHudPlane.transformDirection(Vector3f(roomDirection).normalize())
        /**
         * A z component at or above -1e-5 means the ray runs parallel to the plane or away from
         * it.
         */
        if (!origin.isFinite || !direction.isFinite || direction.z >= -1.0e-5f) return null

        /**
         * For example, origin.z 2 and direction.z -0.5 give distance 4, within the default 5.
         */
        val distance = -origin.z / direction.z
        if (!distance.isFinite() || distance < 0f || distance > maxDistance) return null
        val hit = origin.fma(distance, direction)

        // The HUD plane is 1.5 units wide; its height follows the GUI aspect ratio
        val planeHeight = 1.5 * guiHeight / guiWidth
        val u = hit.x / 1.5 + 0.5
        /**
         * With a 1920x1080 GUI, planeHeight is 0.84375; a hit at (0, 0) gives u = v = 0.5, so
         * Point(960, 540).
         */
        val v = 0.5 - hit.y / planeHeight
        if (u !in 0.0..1.0 || v !in 0.0..1.0) return null
        return Point(u * guiWidth, v * guiHeight)
    }
}
