/*
 * Decides whether a block should be hidden because it lies inside a linked ultra portal. A block
 * qualifies only when a server name is known and the block is an UltraPortalBlock. Some endpoint
 * must then have a target, match the server and dimension, and share the block's axis. That
 * endpoint's PortalFootprint must also contain the block's coordinates in its interior.
 */
package com.dorsalio.deltaclient.ultraportal

import dev.delta.deltamod.blocks.UltraPortalBlock
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680

/**
 * Tells whether an ultra portal block lies inside the interior of a linked portal
 * on the given server and dimension.
 */
object UltraPortalOutline {
    /**
     * Returns false at once for a null server, and for an empty portals list because any is false
     * on an empty list. The boolean given to PortalFootprint is true only when the portal axis is
     * field_11048.
     */
    fun shouldHide(
        state: class_2680,
        pos: class_2338,
        server: String?,
        dimension: String,
        portals: List<UltraPortalEndpoint>,
    ): Boolean =
        server != null && state.method_26204() is UltraPortalBlock && portals.any { portal ->
            portal.target != null &&
                portal.server == server &&
                portal.dimension == dimension &&
                state.method_11654(UltraPortalBlock.AXIS) == portal.axis &&
                PortalFootprint(
                    portal.x,
                    portal.y,
                    portal.z,
                    portal.axis == class_2350.class_2351.field_11048,
                    portal.width,
                    portal.height,
                ).containsInterior(pos.method_10263(), pos.method_10264(), pos.method_10260())
        }
}
