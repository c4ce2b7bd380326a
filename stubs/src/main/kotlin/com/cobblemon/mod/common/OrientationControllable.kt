// Stand-in for Cobblemon's OrientationControllable (an entity whose rider can turn it freely): only
// the members this mod calls.
package com.cobblemon.mod.common

import org.joml.Matrix3f
import org.joml.Quaternionf

interface OrientationControllable {
    val orientationController: OrientationController
}

/** Keeps a free orientation while it is active. */
class OrientationController {
    /** Whether the orientation is in use. */
    var active: Boolean = false
    /** The orientation as a rotation matrix. */
    var orientation: Matrix3f = Matrix3f()

    /** The orientation drawn at the part of the tick. */
    fun getRenderOrientation(partialTicks: Float): Quaternionf = Quaternionf().setFromNormalized(orientation)
}
