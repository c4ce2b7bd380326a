package com.dorsalio.deltaclient.cosmetic.physics

import net.minecraft.class_630
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * One joint of the tail/ear skeleton: the model parts it drives, its offset, its resting bone
 * rotation, and its collision radius.
 *
 * @param parts the [class_630]s this joint drives.
 * @param offset offset of this joint in model units.
 * @param restRotation the bone's static rest rotation.
 * @param radius collision radius at this joint.
 * @param hingeAxis single-axis hinge; null means no hinge constraint.
 */
class TailJoint(
    val parts: List<class_630>,
    val offset: Vector3f,
    val restRotation: Quaternionf,
    val radius: Float,
    val hingeAxis: Vector3f? = null
)
