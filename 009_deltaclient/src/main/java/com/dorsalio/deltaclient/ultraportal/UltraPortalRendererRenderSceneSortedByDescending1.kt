/*
 * Orders tiles by horizontal distance from virtualEye, farthest first, with height ignored.
 */
package com.dorsalio.deltaclient.ultraportal

import java.util.Comparator
import org.joml.Vector3d

class UltraPortalRendererRenderSceneSortedByDescending1(private val virtualEye: Vector3d) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Horizontal squared distance from the eye to the tile's centre
        fun dist(tile: UltraPortalRenderer.Tile): Double {
            // Each tile index spans 64 units, and adding 32 reaches its centre; for example, x=2
            // gives 160 minus the eye's x.
            val x = tile.position.x * 16 * 4 + 32.0 - virtualEye.x
            val z = tile.position.z * 16 * 4 + 32.0 - virtualEye.z
            return x * x + z * z
        }
        // Passing b before a reverses the order, so larger distances sort first.
        return compareValues(dist(b as UltraPortalRenderer.Tile), dist(a as UltraPortalRenderer.Tile))
    }
}
