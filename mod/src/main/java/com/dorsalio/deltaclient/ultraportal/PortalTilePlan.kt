/*
 * Works out which 64-block destination tiles should be drawn behind a portal opening, returning
 * them as tile coordinates sorted nearest first with the endpoint tile always leading. Both entry
 * points share the same steps: they locate both portal centers through PortalGeometry and map the
 * camera to the destination side. They then sweep a square of tile indices around that camera,
 * discard tiles outside a padded radius or behind the portal plane, and run a final visibility
 * test. throughOpening tests against planes built from the eye and the opening's edges. visible
 * tests against the camera frustum cropped to the opening's screen rectangle.
 */
package com.dorsalio.deltaclient.ultraportal

import java.lang.Math.floorDiv
import kotlin.math.abs
import kotlin.math.floor
import net.minecraft.class_2350
import org.joml.FrustumIntersection
import org.joml.Matrix4f
import org.joml.Vector3d
import org.joml.Vector4f

/** Plans the 64x64-block destination tiles visible through a portal opening. */
object PortalTilePlan {
    /**
     * Tile edge length in blocks; tile indices are block coordinates floor-divided by this value,
     * so block -1 falls in tile -1.
     */
    const val SIZE = 64

    data class Tile(val x: Int, val z: Int, val distanceSquared: Double) {
        /**
         * Packs x into the low 32 bits and z into the high 32 bits; the mask stops a negative x
         * from sign-extending over z, e.g. x=-1, z=2 gives 0x00000002FFFFFFFF.
         */
        val key: Long get() = (x.toLong() and 0xFFFFFFFFL) or (z.toLong() shl 32)
    }

    /**
     * Tiles whose volume lies inside the planes spanned by the eye and the
     * edges of the opening, nearest first. The endpoint tile is always first.
     */
    fun throughOpening(
        source: UltraPortalEndpoint,
        target: UltraPortalEndpoint,
        camera: Vector3d,
        distanceChunks: Int
    ): List<Tile> {
        // Throws IllegalArgumentException for a non-finite camera component or a negative
        // distance.
        require(camera.isFinite() && distanceChunks >= 0)
        val sourceX = source.axis == class_2350.class_2351.field_11048
        val targetX = target.axis == class_2350.class_2351.field_11048
        val sourceCenter = PortalGeometry.center(source.x, source.y, source.z, sourceX, source.width)
        val targetCenter = PortalGeometry.center(target.x, target.y, target.z, targetX, target.width)
        // A zero vector is passed in place of the target center, so eye is an offset from the
        // destination center, which is why later lines add targetCenter to it.
        val eye = PortalGeometry.destinationCamera(sourceCenter, Vector3d(), sourceX, targetX, camera)
        val side = PortalGeometry.viewerSide(sourceCenter, sourceX, camera)
        val normal = PortalGeometry.normal(targetX).mul(side.toDouble())

        // Maps opening coordinates (u across the width, v upward from the base) into the
        // destination plane, which lies along x or z depending on targetX.
        fun corner(u: Double, v: Double) = if (targetX) Vector3d(u, v, 0.0) else Vector3d(0.0, v, u)
        val half = source.width / 2.0
        val corners = listOf(
            corner(-half, 0.0),
            corner(half, 0.0),
            corner(half, source.height.toDouble()),
            corner(-half, source.height.toDouble())
        )
        // Points from the eye to the opening's middle and is used only to orient the edge planes.
        val centerDirection = Vector3d(0.0, source.height / 2.0, 0.0).sub(eye)
        val openingPlanes = run {
            // An edge-on destination camera makes the opening projection
            // degenerate; fall back to distance culling only.
            if (abs(normal.dot(eye)) < 1.0e-7) return@run emptyList<OpeningPlane>()
            // Each pair of neighbouring corners forms a plane with the eye; the cross product of
            // the two eye-relative vectors is its normal, and a near-zero result (eye in line with
            // an edge) drops that plane.
            corners.indices.mapNotNull { index ->
                val a = Vector3d(corners[index]).sub(eye)
                val b = Vector3d(corners[(index + 1) % corners.size]).sub(eye)
                val plane = a.cross(b)
                if (plane.lengthSquared() < 1.0e-20) null else {
                    plane.normalize()
                    // Orient the plane so the opening's center is on its positive side.
                    if (plane.dot(centerDirection) < 0.0) plane.negate()
                    // The offset -n·eye makes the plane pass through the eye, so OpeningPlane
                    // evaluates n·p + offset = n·(p - eye).
                    OpeningPlane(plane.x, plane.y, plane.z, -plane.dot(eye))
                }
            }
        }
        // The view distance is converted from chunks to blocks, so 8 chunks becomes 128.
        val maxRadius = distanceChunks * 16.0
        val tx = targetCenter.x + eye.x
        val tz = targetCenter.z + eye.z
        // For example, tx=100 and maxRadius=128 give tile columns floor(-28/64)=-1 through
        // floor(228/64)=3.
        val minX = floor((tx - maxRadius) / SIZE).toInt()
        val maxX = floor((tx + maxRadius) / SIZE).toInt()
        val minZ = floor((tz - maxRadius) / SIZE).toInt()
        val maxZ = floor((tz + maxRadius) / SIZE).toInt()
        val endpointX = floorDiv(target.x, SIZE)
        val endpointZ = floorDiv(target.z, SIZE)
        // A distance of -1 sorts the endpoint ahead of every real squared distance, which is never
        // negative.
        val selected = arrayListOf(Tile(endpointX, endpointZ, -1.0))
        for (x in minX..maxX) for (z in minZ..maxZ) {
            if (x == endpointX && z == endpointZ) continue
            val minDestinationX = x.toDouble() * SIZE - targetCenter.x
            val minDestinationZ = z.toDouble() * SIZE - targetCenter.z
            val cx = minDestinationX + SIZE / 2.0 - eye.x
            val cz = minDestinationZ + SIZE / 2.0 - eye.z
            val d2 = cx * cx + cz * cz
            // The radius is padded by one tile so that tiles whose center lies just outside the
            // circle but which overlap it are kept.
            if (d2 > (maxRadius + SIZE).let { it * it }) continue
            // Drops tiles whose center lies more than half a tile plus one block along the
            // viewer-side normal from the destination center.
            if (normal.x * (minDestinationX + SIZE / 2.0) +
                normal.z * (minDestinationZ + SIZE / 2.0) > SIZE / 2.0 + 1.0) continue
            if (openingPlanes.all {
                    // The box spans y from -2048 to 2048 relative to the target center, so in
                    // practice only x and z decide the test; with no planes, all() is true and
                    // every remaining tile passes.
                    it.intersects(minDestinationX, -2048.0 - targetCenter.y, minDestinationZ,
                        minDestinationX + SIZE, 2048.0 - targetCenter.y, minDestinationZ + SIZE)
                }) selected += Tile(x, z, d2)
        }
        return selected.sortedBy { it.distanceSquared }
    }

    /**
     * Crops the view frustum to the opening's screen bounds and returns the
     * destination tiles inside it, nearest first.
     */
    fun visible(
        source: UltraPortalEndpoint,
        target: UltraPortalEndpoint,
        camera: Vector3d,
        matrix: Matrix4f,
        distanceChunks: Int
    ): List<Tile> {
        val sourceX = source.axis == class_2350.class_2351.field_11048
        val targetX = target.axis == class_2350.class_2351.field_11048
        val sourceCenter = PortalGeometry.center(source.x, source.y, source.z, sourceX, source.width)
        val targetCenter = PortalGeometry.center(target.x, target.y, target.z, targetX, target.width)
        val destinationCamera = PortalGeometry.destinationCamera(sourceCenter, targetCenter, sourceX, targetX, camera)
        val destinationToSource = PortalGeometry.destinationToSource(sourceCenter, sourceX, targetX, camera)
        // Destination-relative points are taken through destinationToSource first and then through
        // the caller's matrix.
        val sceneMatrix = Matrix4f(matrix).mul(destinationToSource)
        // Project the opening's corners with the current matrix to find its
        // screen bounds. Corners sit half a block into the portal along its
        // thin axis.
        val corners = listOf(
            0 to 0,
            source.width to 0,
            source.width to source.height,
            0 to source.height
        ).map { (du, dy) ->
            val wx = source.x + if (sourceX) du.toDouble() else 0.5
            val wy = source.y + dy.toDouble()
            val wz = source.z + if (sourceX) 0.5 else du.toDouble()
            Vector4f((wx - camera.x).toFloat(), (wy - camera.y).toFloat(), (wz - camera.z).toFloat(), 1f)
                .mul(matrix)
        }
        // Cropping is skipped unless every corner is in front of the camera, because dividing by a
        // w near zero or below it would give wild or mirrored screen bounds.
        if (corners.all { it.w > 0.01f }) {
            val minX = corners.minOf { it.x / it.w }.coerceIn(-1f, 1f)
            val maxX = corners.maxOf { it.x / it.w }.coerceIn(-1f, 1f)
            val minY = corners.minOf { it.y / it.w }.coerceIn(-1f, 1f)
            val maxY = corners.maxOf { it.y / it.w }.coerceIn(-1f, 1f)
            // Scaling after translating maps [min,max] onto [-1,1]; e.g. minX=0 and maxX=0.5 give
            // a scale of 4 and a shift of -0.25, so 0 maps to -1 and 0.5 maps to 1.
            if (maxX - minX > 1e-4f && maxY - minY > 1e-4f) {
                sceneMatrix.set(
                    Matrix4f()
                        .scale(2f / (maxX - minX), 2f / (maxY - minY), 1f)
                        .translate(-(minX + maxX) / 2f, -(minY + maxY) / 2f, 0f)
                        .mul(sceneMatrix)
                )
            }
        }
        val frustum = FrustumIntersection(sceneMatrix)
        val radius = distanceChunks * 16.0
        val minXChunk = floor((destinationCamera.x - radius) / SIZE).toInt()
        val maxXChunk = floor((destinationCamera.x + radius) / SIZE).toInt()
        val minZChunk = floor((destinationCamera.z - radius) / SIZE).toInt()
        val maxZChunk = floor((destinationCamera.z + radius) / SIZE).toInt()
        val visible = ArrayList<Tile>()
        val endpointX = floorDiv(target.x, SIZE)
        val endpointZ = floorDiv(target.z, SIZE)
        val destinationNormal = PortalGeometry.normal(targetX).mul(PortalGeometry.viewerSide(sourceCenter, sourceX, camera).toDouble())
        for (cx in minXChunk..maxXChunk) for (cz in minZChunk..maxZChunk) {
            // The distance check uses the absolute destinationCamera, while the box coordinates
            // below are relative to targetCenter.
            val dx = cx * SIZE + SIZE / 2.0 - destinationCamera.x
            val dz = cz * SIZE + SIZE / 2.0 - destinationCamera.z
            if (dx * dx + dz * dz > (radius + SIZE).let { it * it }) continue
            val minDestinationX = cx * SIZE - targetCenter.x
            val minDestinationZ = cz * SIZE - targetCenter.z
            val isEndpoint = cx == endpointX && cz == endpointZ
            // Skip non-endpoint tiles more than half a tile past the portal
            // plane in the direction of the viewer-side normal.
            if (!isEndpoint && destinationNormal.x * (minDestinationX + SIZE / 2.0) +
                destinationNormal.z * (minDestinationZ + SIZE / 2.0) > SIZE / 2.0 + 1.0
            ) continue
            // The endpoint tile skips both the plane test and the frustum test, so it is kept
            // whenever it lies within the padded radius.
            if (!isEndpoint && !frustum.testAab(
                    minDestinationX.toFloat(), (-2048.0 - targetCenter.y).toFloat(), minDestinationZ.toFloat(),
                    (minDestinationX + SIZE).toFloat(), (2048.0 - targetCenter.y).toFloat(), (minDestinationZ + SIZE).toFloat()
                )
            ) continue
            visible += Tile(cx, cz, if (isEndpoint) -1.0 else dx * dx + dz * dz)
        }
        // The endpoint tile is always included.
        if (visible.none { it.x == endpointX && it.z == endpointZ }) {
            visible += Tile(endpointX, endpointZ, -1.0)
        }
        return visible.sortedBy { it.distanceSquared }
    }

    /**
     * Half-space n·p + offset >= 0, where n is the plane normal stored in x, y and z.
     */
    private data class OpeningPlane(val x: Double, val y: Double, val z: Double, val offset: Double) {
        fun intersects(
            minX: Double, minY: Double, minZ: Double,
            maxX: Double, maxY: Double, maxZ: Double
        ): Boolean {
            // Picks the box corner farthest along the normal; if even that corner is behind the
            // plane, the whole box is, and a 1e-7 tolerance keeps boxes that just touch the plane.
            val px = if (x >= 0.0) maxX else minX
            val py = if (y >= 0.0) maxY else minY
            val pz = if (z >= 0.0) maxZ else minZ
            return x * px + y * py + z * pz + offset >= -1.0e-7
        }
    }
}
