package com.dorsalio.deltaclient.rei

import com.dorsalio.deltaclient.gui.inventory.SideTabsRenderable
import me.shedaniel.math.Rectangle
import me.shedaniel.rei.api.client.plugins.REIClientPlugin
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones
import net.minecraft.class_465
import net.minecraft.class_481
import net.minecraft.class_490

/**
 * REI client plugin: keeps the side-tabs column out of REI's overlay by
 * registering it as an [ExclusionZones] rectangle.
 */
class DeltaClientPlugin : REIClientPlugin {

    override fun registerExclusionZones(zones: ExclusionZones) {
        // The zone is registered per concrete screen class so its
        // coordinates come from that screen's own
        // `field_2792`/`field_2776`/`field_2800`.
        registerSidebarZone(zones, class_490::class.java, 0)
        // The second screen's zone starts six pixels above its top edge while the first starts at
        // it; the rectangle's height is the same for both.
        registerSidebarZone(zones, class_481::class.java, 6)
    }

    private fun <T : class_465<*>> registerSidebarZone(
        zones: ExclusionZones,
        screenClass: Class<T>,
        topOffset: Int,
    ) {
        // The lambda runs against the live screen, so the rectangle follows that screen's current
        // position instead of being fixed at registration.
        zones.register(screenClass) { screen ->
            val left = screen.field_2776 + screen.field_2792
            listOf(
                Rectangle(
                    left,
                    screen.field_2800 - topOffset,
                    SideTabsRenderable.revealedColumnWidth,
                    SideTabsRenderable.columnHeight,
                ),
            )
        }
    }
}
