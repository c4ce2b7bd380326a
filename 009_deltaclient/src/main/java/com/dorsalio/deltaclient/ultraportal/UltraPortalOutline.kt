/*
 * Decides whether an UltraPortalBlock at pos lies strictly inside a linked portal on the same
 * server and dimension. The block's axis must also match the portal's axis. A null server or any
 * other block always gives false.
 */
package com.dorsalio.deltaclient.ultraportal

import dev.delta.deltamod.blocks.UltraPortalBlock
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_2680

object UltraPortalOutline {
    fun shouldHide(state: class_2680, pos: class_2338, server: String?, dimension: String, portals: List<UltraPortalEndpoint>): Boolean {
        if (state.method_26204() !is UltraPortalBlock || server == null) return false
        return portals.any { portal ->
            portal.target != null
                    && portal.server == server
                    && portal.dimension == dimension
                    && state.method_11654(UltraPortalBlock.AXIS) == portal.axis
                    && PortalFootprint(portal.x, portal.y, portal.z, portal.axis == class_2350.class_2351.field_11048, portal.width, portal.height).containsInterior(pos.method_10263(), pos.method_10264(), pos.method_10260())
        }
    }
}
