/*
 * Orders endpoints by squared distance from each endpoint's centre to the player's position,
 * nearest first. Squared distances keep the same order as true distances, without a square root.
 */
package com.dorsalio.deltaclient.ultraportal

import java.util.Comparator
import net.minecraft.class_746

class UltraPortalRendererInitializeLambda7SortedBy1(private val player: class_746) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        compareValues(
            UltraPortalRenderer.center(a as UltraPortalEndpoint).distanceSquared(player.method_23317(), player.method_23318(), player.method_23321()),
            UltraPortalRenderer.center(b as UltraPortalEndpoint).distanceSquared(player.method_23317(), player.method_23318(), player.method_23321()),
        )
}
