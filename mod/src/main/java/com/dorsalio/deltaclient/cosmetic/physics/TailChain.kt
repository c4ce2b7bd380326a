/*
 * Presents an extracted chain as a flat node list: indices below the joint count read that joint's
 * offset and radius, and any higher index reads the tip values.
 */
package com.dorsalio.deltaclient.cosmetic.physics

import org.joml.Vector3f

/**
 * A chain of segmented bone groups extracted from a cosmetic model, ready to be re-posed through
 * the spring sim.
 *
 * [joints] are the chain's segments from the root outwards. [tipOffset] is the neutral-pose
 * offset of the chain's tip past the last joint.
 */
class TailChain(
    val name: String,
    val joints: List<TailJoint>,
    /** Neutral-pose tip offset, already divided by 16. */
    val tipOffset: Vector3f,
    /** Radius of the chain's last segment, for the tip collider ball. */
    val tipRadius: Float,
) {
    /**
     * Joints plus one tip node, so 3 joints give nodes 0 to 3.
     */
    val nodeCount get() = joints.size + 1

    /** `i`-th node's neutral offset (node 0 = first joint, last = tip). */
    fun offsetOf(i: Int): Vector3f = if (i < joints.size) joints[i].offset else tipOffset

    /** `i`-th node's collision radius. */
    fun radiusOf(i: Int): Float = if (i < joints.size) joints[i].radius else tipRadius
}
