// Stand-in for Cobblemon's quaternion helpers: only the members this mod calls.
package com.cobblemon.mod.common.util.math

import org.joml.Quaternionf
import org.joml.Vector3f

/** Sets this rotation from X, Y, Z Euler angles in degrees; returns it. */
fun Quaternionf.fromEulerXYZDegrees(angles: Vector3f): Quaternionf =
    rotationXYZ(Math.toRadians(angles.x.toDouble()).toFloat(), Math.toRadians(angles.y.toDouble()).toFloat(), Math.toRadians(angles.z.toDouble()).toFloat())

/** The same, called with the rotation as the first argument. */
@JvmName("fromEulerXYZDegreesOf")
fun fromEulerXYZDegrees(quaternion: Quaternionf, angles: Vector3f): Quaternionf = quaternion.fromEulerXYZDegrees(angles)
