/*
 * Sets the monitor face's fixed size in block units and, for each facing, gives a center pushed
 * 0.128 along that facing's normal from the block's horizontal middle, plus a Y rotation by the
 * facing's yaw.
 */
package com.dorsalio.deltaclient.vr

import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Local PC model geometry: size and placement of the monitor face within the
 * block, per facing direction.
 */
object VrPcGeometry {
    const val HEIGHT = 11f / 16f
    const val CENTER_Y = 23.5f / 16f
    const val WIDTH = 0.75f
    const val SURFACE_OFFSET = 0.003f

    enum class Facing(val normalX: Float, val normalZ: Float, val yaw: Float) {
        NORTH(0f, 1f, 0f),
        WEST(1f, 0f, (Math.PI / 2.0).toFloat()),
        SOUTH(0f, -1f, Math.PI.toFloat()),
        EAST(-1f, 0f, (-Math.PI / 2.0).toFloat());
    }

    data class Monitor(val center: Vector3f, val rotation: Quaternionf)

    fun monitor(facing: Facing): Monitor {
        /**
         * For NORTH this gives center (0.5, 1.46875, 0.628) and no rotation.
         */
        val depth = 0.128f
        val center = Vector3f(
            0.5f + facing.normalX * depth,
            CENTER_Y,
            0.5f + facing.normalZ * depth,
        )
        return Monitor(center, Quaternionf().rotationY(facing.yaw))
    }
}
