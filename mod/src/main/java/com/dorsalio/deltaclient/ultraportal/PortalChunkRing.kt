/*
 * Packs chunk coordinates into long keys and collects the non-terrain keys that touch terrain
 * within a square around a center.
 */
package com.dorsalio.deltaclient.ultraportal

import kotlin.math.abs

internal object PortalChunkRing {
    /**
     * x is masked to 32 bits so a negative x does not spread its sign bits over z: key(-1, 2)
     * keeps z as 2, and x reads back as -1.
     */
    fun key(x: Int, z: Int): Long = (x.toLong() and 0xffff_ffffL) or (z.toLong() shl 32)
    fun x(key: Long): Int = key.toInt()
    fun z(key: Long): Int = (key shr 32).toInt()

    fun required(
        terrain: Set<Long>,
        centerX: Int,
        centerZ: Int,
        radius: Int,
    ): Set<Long> = buildSet {
        for (position in terrain) {
            for (dx in -1..1) for (dz in -1..1) {
                val x = x(position) + dx
                val z = z(position) + dz
                if (abs(x - centerX) > radius || abs(z - centerZ) > radius) continue
                val neighbor = key(x, z)
                if (neighbor !in terrain) add(neighbor)
            }
        }
    }
}
