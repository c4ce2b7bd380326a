/*
 * Splits the world at a portal plane into a kept side and a cleared side, with the sign of
 * viewingSide choosing which. keepsColumn uses the column's signed distance from the plane, and
 * the chunk tests sample only two opposite chunk corners.
 */
package com.dorsalio.deltaclient.ultraportal

internal data class PortalHalfSpace(
    val x: Int,
    val z: Int,
    val axisX: Boolean,
    val viewingSide: Float = 1f
) {
    init {
        // Only the sign is used later, so zero, NaN and infinities are rejected.
        require(viewingSide.isFinite() && viewingSide != 0f)
    }

    /** Whether the column lies on the kept side of the portal plane (the plane itself is kept). */
    fun keepsColumn(blockX: Int, blockZ: Int): Boolean {
        // The subtraction is done in Long so extreme coordinates cannot overflow.
        val distance = (if (axisX) blockZ.toLong() - z else x.toLong() - blockX)
        return if (viewingSide > 0f) distance <= 0L else distance >= 0L
    }

    /**
     * Distance depends on one coordinate only, so the minimum and maximum corners bound it across
     * the whole chunk.
     */
    fun hasKeptColumn(chunkX: Int, chunkZ: Int): Boolean =
        keepsColumn(chunkX * 16, chunkZ * 16) ||
            keepsColumn(chunkX * 16 + 15, chunkZ * 16 + 15)

    fun keepsWholeChunk(chunkX: Int, chunkZ: Int): Boolean =
        keepsColumn(chunkX * 16, chunkZ * 16) &&
            keepsColumn(chunkX * 16 + 15, chunkZ * 16 + 15)
}
