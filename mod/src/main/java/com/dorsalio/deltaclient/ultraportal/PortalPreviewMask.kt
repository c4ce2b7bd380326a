/*
 * Rewrites chunk sections so the destination portal's own frame and interior blocks are replaced,
 * and optionally clears everything on the discarded side of its plane. The constructor builds a
 * PortalFootprint from the endpoint, treating axis field_11048 as running along X. applyToSection
 * first clears columns the PortalHalfSpace does not keep, then visits only the footprint's framed
 * bounding box within the section and passes each state through filter.
 */
package com.dorsalio.deltaclient.ultraportal

import dev.delta.deltamod.blocks.DeltaBlocks
import net.minecraft.class_2246
import net.minecraft.class_2350
import net.minecraft.class_2680
import net.minecraft.class_2826

internal class PortalPreviewMask(destination: UltraPortalEndpoint) {
    private val footprint = PortalFootprint(
        destination.x,
        destination.y,
        destination.z,
        destination.axis == class_2350.class_2351.field_11048,
        destination.width,
        destination.height
    )

    /** Replaces the destination portal's own frame and interior blocks with air. */
    fun filter(state: class_2680, x: Int, y: Int, z: Int): class_2680 {
        // A block on the frame ring is replaced only if it is one of the two frame block types, so
        // other blocks there stay.
        val isFrame = footprint.containsFrame(x, y, z) && (
            state.method_27852(DeltaBlocks.ULTRA_PORTAL_FRAME) ||
                state.method_27852(class_2246.field_10540)
            )
        val isInterior = footprint.containsInterior(x, y, z) && (
            state.method_27852(DeltaBlocks.ULTRA_PORTAL) ||
                state.method_27852(class_2246.field_10316)
            )
        return if (isFrame || isInterior) class_2246.field_10124.method_9564() else state
    }


    fun applyToSection(
        section: class_2826,
        chunkX: Int,
        sectionY: Int,
        chunkZ: Int,
        halfSpace: PortalHalfSpace? = null
    ) {
        // Clear every column behind the portal plane.
        if (
            halfSpace != null &&
            !halfSpace.keepsWholeChunk(chunkX, chunkZ) &&
            !section.method_38292()
        ) {
            // Nothing is cleared when the whole chunk is kept or when method_38292 returns true
            // for the section.
            val air = class_2246.field_10124.method_9564()
            for (localZ in 0 until 16) repeat(16) { localX ->
                if (!halfSpace.keepsColumn(chunkX * 16 + localX, chunkZ * 16 + localZ)) {
                    repeat(16) { localY ->
                        section.method_16675(localX, localY, localZ, air)
                    }
                }
            }
        }

        // Bounds of the footprint including its frame, clipped to this section.
        val minX = maxOf(chunkX * 16, footprint.x - if (footprint.axisX) 1 else 0)
        // Example: a footprint at x=10 along X with width 4, in chunk 0, gives minX 9 and maxX 14,
        // while Z collapses to the plane. A footprint outside the section makes some minimum
        // exceed its maximum, so the loop runs zero times.
        val maxX = minOf(chunkX * 16 + 15, footprint.x + if (footprint.axisX) footprint.width else 0)
        val minZ = maxOf(chunkZ * 16, footprint.z - if (footprint.axisX) 0 else 1)
        val maxZ = minOf(chunkZ * 16 + 15, footprint.z + if (footprint.axisX) 0 else footprint.width)
        val minY = maxOf(sectionY * 16, footprint.y - 1)
        val maxY = minOf(sectionY * 16 + 15, footprint.y + footprint.height)

        for (y in minY..maxY) for (z in minZ..maxZ) for (x in minX..maxX) {
            // Masking with 15 gives the local coordinate even for negative positions, since -1 and
            // 15 is 15.
            val local = section.method_12254(x and 15, y and 15, z and 15)!!
            val filtered = filter(local, x, y, z)
            // filter returns the same instance when it changes nothing, so only replaced blocks
            // are written back.
            if (filtered !== local) {
                section.method_16675(x and 15, y and 15, z and 15, filtered)
            }
        }
    }
}
