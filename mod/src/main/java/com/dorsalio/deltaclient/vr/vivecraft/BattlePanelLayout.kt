package com.dorsalio.deltaclient.vr.vivecraft

import kotlin.math.abs
import kotlin.math.sqrt
import org.joml.Quaternionf
import org.joml.Quaternionfc
import org.joml.Vector3f
import org.joml.Vector3fc

/** Stateless placement and hit-testing for battle panels. */
object BattlePanelLayout {
    data class Pixel(val x: Double, val y: Double)
    data class RayHit(val pixel: Pixel, val distance: Double)
    data class WristPlacement(val offset: Vector3f, val rotation: Quaternionf)

    /**
     * Returns 0 when exactly one of physicalRight and leftHanded is true, so handedness mirrors
     * the chosen index.
     */
    fun controllerIndex(physicalRight: Boolean, leftHanded: Boolean): Int =
        if (physicalRight != leftHanded) 0 else 1

    /** Computes the wrist panel offset and rotation from the controller's rotation. */
    fun wrist(handRotation: Quaternionfc, physicalRight: Boolean, worldScale: Float): WristPlacement? {
        // The length check rejects overflowing quaternions that would normalize to NaN, and the
        // lower bound rejects near-zero ones.
        if (!handRotation.isFinite || abs(handRotation.lengthSquared()) > Float.MAX_VALUE ||
            handRotation.lengthSquared() < 1.0e-6f || !worldScale.isFinite() || worldScale <= 0f
        ) return null
        val orientation = Quaternionf(handRotation).normalize()
        // The offset is scaled before rotation, so at scale 2 it becomes 0.13 up and 0.20 forward
        // in hand space.
        val offset = orientation.transform(Vector3f(0f, 0.065f, 0.10f).mul(worldScale))
        // Mirrors a quarter turn per hand so both wrists face the panel the same way.
        val yaw = (if (physicalRight) -1f else 1f) * Math.PI.toFloat() / 2f
        val rotation = Quaternionf(orientation).rotateZ(yaw).rotateY(yaw)
        return WristPlacement(offset, rotation)
    }

    /** Intersects a ray with the panel plane. */
    fun raycast(
        localOrigin: Vector3fc,
        localDirection: Vector3fc,
        centerX: Double,
        centerY: Double,
        metresPerPixel: Float,
        worldScale: Float,
    ): RayHit? {
        if (!localOrigin.isFinite || !localDirection.isFinite || !centerX.isFinite() ||
            !centerY.isFinite() || !metresPerPixel.isFinite() || metresPerPixel <= 0f ||
            !worldScale.isFinite() || worldScale <= 0f
        ) return null
        val length = sqrt(
            localDirection.x().toDouble() * localDirection.x() +
                localDirection.y().toDouble() * localDirection.y() +
                localDirection.z().toDouble() * localDirection.z(),
        )
        if (!length.isFinite() || length < 1.0e-6) return null
        val dz = localDirection.z() / length
        // Only rays starting on the front side (z >= 0) and pointing toward the plane count;
        // near-parallel rays are dropped.
        if (localOrigin.z() < 0f || dz > -0.01) return null
        val distance = -localOrigin.z() / dz
        // Hits closer than 5 mm or farther than 3 m (scaled) are ignored.
        if (distance < 0.005 * worldScale || distance > 3.0 * worldScale) return null
        val localX = localOrigin.x() + localDirection.x() / length * distance
        val localY = localOrigin.y() + localDirection.y() / length * distance
        // Pixel y grows downward, so local +Y is subtracted from centerY.
        val pixel = Pixel(centerX + localX / metresPerPixel, centerY - localY / metresPerPixel)
        if (!pixel.x.isFinite() || !pixel.y.isFinite()) return null
        return RayHit(pixel, distance)
    }

    /** Converts a panel rect's horizontal centre into a render-space offset. */
    fun offsetX(rectX: Int, rectWidth: Int, initialCenterX: Double, metresPerPixel: Float): Float =
        ((rectX + rectWidth * 0.5 - initialCenterX) * metresPerPixel).toFloat()

    /** Hit-tests a physical grab point in panel-local metres against the current panel rect. */
    fun grab(
        localHand: Vector3fc,
        centerX: Double,
        centerY: Double,
        metresPerPixel: Float,
        worldScale: Float,
        x: Int,
        y: Int,
        width: Int,
        height: Int,
    ): RayHit? {
        if (!localHand.isFinite || !centerX.isFinite() || !centerY.isFinite() ||
            !metresPerPixel.isFinite() || metresPerPixel <= 0f || !worldScale.isFinite() ||
            worldScale <= 0f || width <= 0 || height <= 0
        ) return null
        // Clamping onto the rect makes the distance below measure to the nearest panel point, not
        // the panel centre.
        val px = (centerX + localHand.x() / metresPerPixel).coerceIn(x.toDouble(), x + width.toDouble())
        val py = (centerY - localHand.y() / metresPerPixel).coerceIn(y.toDouble(), y + height.toDouble())
        val dx = localHand.x().toDouble() - (px - centerX) * metresPerPixel
        val dy = localHand.y().toDouble() - (centerY - py) * metresPerPixel
        val distance = sqrt(dx * dx + dy * dy + localHand.z().toDouble() * localHand.z())
        // A grab counts only within 10 cm (scaled) of the rect, including depth from the plane.
        if (!distance.isFinite() || distance > 0.10 * worldScale) return null
        return RayHit(Pixel(px, py), distance)
    }

    /** Converts a panel rect's vertical centre into a render-space offset. */
    fun offsetY(rectY: Int, rectHeight: Int, initialCenterY: Double, metresPerPixel: Float): Float =
        ((initialCenterY - rectY - rectHeight * 0.5) * metresPerPixel).toFloat()

    /**
     * Computes the portrait's vertical offset relative to the action panel.
     * @param actionTop measured top edge of the action panel in pixels
     * @param actionAnchorY action panel anchor in pixels
     * @param actionDensity render-space metres per action-panel pixel
     * @param portraitHeight measured portrait height in pixels
     * @param portraitDensity render-space metres per portrait pixel
     */
    fun portraitOffsetY(
        actionTop: Int,
        actionAnchorY: Double,
        actionDensity: Float,
        portraitHeight: Int,
        portraitDensity: Float,
        worldScale: Float,
    ): Float {
        // The 0.012 scaled gap separates the portrait from the action panel's top edge.
        val panelCenter = ((actionAnchorY - actionTop) * actionDensity).toFloat() + 0.012f * worldScale
        // Adds half the portrait height so its bottom edge rests on the gap.
        return panelCenter + portraitHeight * portraitDensity * 0.5f
    }
}
