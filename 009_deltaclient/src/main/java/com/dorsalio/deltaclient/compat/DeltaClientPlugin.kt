/*
 * Registers one REI exclusion zone for each of two screen classes so REI leaves the side tabs'
 * column clear. For each class, REI runs the registered lambda with the live screen, and the
 * lambda returns a single rectangle built from that screen's fields.
 */
package com.dorsalio.deltaclient.compat

import com.dorsalio.deltaclient.gui.inventory.SideTabsRenderable
import me.shedaniel.math.Rectangle
import me.shedaniel.rei.api.client.plugins.REIClientPlugin
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones
import net.minecraft.class_465
import net.minecraft.class_481
import net.minecraft.class_490

/**
 * Keeps REI (Roughly Enough Items) from drawing its item sidebar over DeltaClient's side tabs.
 *
 * An exclusion zone has REI leave the band right of the screen's background, where the tabs'
 * revealed columns sit, empty.
 */
class DeltaClientPlugin : REIClientPlugin {

    override fun registerExclusionZones(zones: ExclusionZones) {
        // Survival inventory and creative inventory.
        registerSidebarZone(zones, class_490::class.java, topOffset = 0)
        registerSidebarZone(zones, class_481::class.java, topOffset = 6)
    }

    private fun <T : class_465<*>> registerSidebarZone(
        zones: ExclusionZones,
        screenClass: Class<T>,
        topOffset: Int,
    ) {
        zones.register(screenClass) { screen ->
            val left = screen.field_2776 + screen.field_2792
            // A larger topOffset moves the zone's top above field_2800, so the second class's zone
            // starts 6 units higher than the first's.
            val top = screen.field_2800 - topOffset
            listOf(Rectangle(left, top, SideTabsRenderable.revealedColumnWidth, SideTabsRenderable.columnHeight))
        }
    }
}
