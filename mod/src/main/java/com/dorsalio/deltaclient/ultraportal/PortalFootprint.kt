/*
 * Models a portal interior as a width-by-height rectangle of blocks in one vertical plane,
 * anchored at its lowest, smallest-coordinate corner (x, y, z), running along X when axisX is set
 * and along Z otherwise. Both tests first reject blocks off that plane, then compare the block's
 * offsets from the anchor.
 */
package com.dorsalio.deltaclient.ultraportal

internal data class PortalFootprint(
    val x: Int,
    val y: Int,
    val z: Int,
    val axisX: Boolean,
    val width: Int,
    val height: Int
) {
    fun containsInterior(blockX: Int, blockY: Int, blockZ: Int): Boolean {
        if (!inPlane(blockX, blockZ)) return false
        val horizontal = if (axisX) blockX - x else blockZ - z
        return horizontal in 0 until width && blockY - y in 0 until height
    }

    /** True for blocks on the one-block ring surrounding the interior. */
    fun containsFrame(blockX: Int, blockY: Int, blockZ: Int): Boolean {
        if (!inPlane(blockX, blockZ)) return false
        val horizontal = if (axisX) blockX - x else blockZ - z
        val vertical = blockY - y
        // Example: with width 2 and height 3, horizontal spans -1..2 and vertical -1..3; offset
        // (0, -1) is frame, (0, 0) is interior only, and (3, 0) is outside both.
        return horizontal in -1..width &&
            vertical in -1..height &&
            (
                horizontal == -1 ||
                    horizontal == width ||
                    vertical == -1 ||
                    vertical == height
                )
    }

    private fun inPlane(blockX: Int, blockZ: Int): Boolean = if (axisX) blockZ == z else blockX == x
}
