/*
 * Maps positions from one portal onto another for a view through them. destinationCamera shifts a
 * camera by its offset from the source, turns it by the negated plane yaw and re-anchors it at the
 * target, while destinationToSource builds a camera-relative matrix that places the source and
 * applies the positive yaw. viewerSide reports which side of a plane the camera is on.
 */
package com.dorsalio.deltaclient.ultraportal

import kotlin.math.PI
import org.joml.Matrix4f
import org.joml.Vector3d

internal object PortalGeometry {
    /** Yaw difference between the target and source portal planes. */
    fun rotation(sourceAxisX: Boolean, targetAxisX: Boolean): Double =
        (if (targetAxisX) 0.0 else PI / 2.0) - if (sourceAxisX) 0.0 else PI / 2.0

    fun destinationCamera(
        source: Vector3d,
        target: Vector3d,
        sourceAxisX: Boolean,
        targetAxisX: Boolean,
        camera: Vector3d
    ): Vector3d = Vector3d(camera)
        .sub(source)
        .rotateY(-rotation(sourceAxisX, targetAxisX))
        .add(target)

    /**
     * The result sits on the bottom of the interior, centred across its width and half a block
     * into the plane's thickness.
     */
    fun center(x: Int, y: Int, z: Int, axisX: Boolean, width: Int): Vector3d = Vector3d(
        x + if (axisX) width / 2.0 else 0.5,
        y.toDouble(),
        z + if (axisX) 0.5 else width / 2.0
    )

    fun normal(axisX: Boolean): Vector3d =
        if (axisX) Vector3d(0.0, 0.0, 1.0) else Vector3d(-1.0, 0.0, 0.0)

    fun destinationToSource(
        source: Vector3d,
        sourceAxisX: Boolean,
        targetAxisX: Boolean,
        camera: Vector3d
    ): Matrix4f = Matrix4f()
        .translation(
            (source.x - camera.x).toFloat(),
            (source.y - camera.y).toFloat(),
            (source.z - camera.z).toFloat()
        )
        .rotateY(rotation(sourceAxisX, targetAxisX).toFloat())

    fun viewerSide(center: Vector3d, axisX: Boolean, camera: Vector3d): Float =
        if (normal(axisX).dot(Vector3d(camera).sub(center)) >= 0.0) 1f else -1f
}
