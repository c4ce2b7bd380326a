/*
 * Tracks a set of terrain chunk keys and, for each key, how many terrain keys sit among its eight
 * surrounding keys. add and remove keep both collections in step and return the neighbor keys
 * whose counts changed, and requiresGuard uses the counts to find non-terrain keys that border
 * terrain.
 */
package com.dorsalio.deltaclient.ultraportal

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap
import it.unimi.dsi.fastutil.longs.LongOpenHashSet

internal class PortalChunkNeighbors {
    private val terrain = LongOpenHashSet()
    private val references = Long2IntOpenHashMap()

    fun add(position: Long): LongArray {
        // A duplicate add returns an empty array and leaves the counts untouched, so each terrain
        // key is counted only once.
        if (!terrain.add(position)) return LongArray(0)
        val neighbors = neighbors(position)
        for (neighbor in neighbors) references.addTo(neighbor, 1)
        return neighbors
    }

    fun remove(position: Long): LongArray {
        if (!terrain.remove(position)) return LongArray(0)
        val neighbors = neighbors(position)
        for (neighbor in neighbors) {
            val count = references.get(neighbor) - 1
            // Entries that drop to zero are removed, so the map only holds keys that still border
            // terrain.
            if (count <= 0) references.remove(neighbor) else references.put(neighbor, count)
        }
        return neighbors
    }

    fun requiresGuard(position: Long): Boolean =
        position !in terrain && references.get(position) > 0

    fun clear() {
        terrain.clear()
        references.clear()
    }

    private fun neighbors(position: Long): LongArray {
        val x = PortalChunkRing.x(position)
        val z = PortalChunkRing.z(position)
        var index = 0
        val result = LongArray(8)
        for (dx in -1..1) {
            for (dz in -1..1) {
                if (dx == 0 && dz == 0) continue
                result[index++] = PortalChunkRing.key(x + dx, z + dz)
            }
        }
        return result
    }
}
