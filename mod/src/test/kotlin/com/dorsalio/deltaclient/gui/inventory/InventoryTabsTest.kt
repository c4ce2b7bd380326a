/*
 * Checks the widgets around the inventory panel by calling their click methods at fixed
 * coordinates, then reading which screen opened or which command sentCommands() recorded. The host
 * begins with a true handshake. The widgets are built from the panel geometry in the class
 * comment. The last part registers every REI client plugin's exclusion zones and checks the
 * rectangles returned for the survival and creative inventories.
 */
package com.dorsalio.deltaclient.gui.inventory

import com.dorsalio.deltaclient.gui.currency.CurrencyPouchScreen
import com.dorsalio.deltaclient.gui.pokedex.ModifiedPokedexGUI
import com.dorsalio.deltaclient.gui.pokeradar.PokeRadarScreen
import com.dorsalio.deltaclient.gui.worldmap.AreaMapScreen
import com.dorsalio.deltaclient.gui.worldmap.WorldMapScreen
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import me.shedaniel.math.Rectangle
import me.shedaniel.rei.api.client.plugins.REIClientPlugin
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_332
import net.minecraft.class_481
import net.minecraft.class_490
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The inventory mixins put these widgets beside and above the inventory panel (left 100, top 40, 176 x 166). */
class InventoryTabsTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    private val client get() = host.client()

    @Test
    fun `the side tabs open the map and the radar, send the other commands, and the currency box opens the pouch`() {
        // x 276 is the panel's right edge (100 + 176) and 206 its bottom (40 + 166). The tabs are
        // 28 pixels apart, so y 45 hits the first tab, 73 the second and 129 the fourth.
        val tabs = SideTabsRenderable(276, 40, 206, true)
        client.method_1507(null)
        assertTrue(tabs.method_25402(280.0, 45.0, 0))
        assertTrue(client.field_1755 is AreaMapScreen || client.field_1755 is WorldMapScreen)
        assertTrue(tabs.method_25402(280.0, 45.0 + 28, 0))
        assertTrue(client.field_1755 is PokeRadarScreen)
        // The fourth tab sends the command "gts" and opens no screen.
        assertTrue(tabs.method_25402(280.0, 45.0 + 3 * 28, 0))
        assertEquals("gts", host.sentCommands().last())
        assertFalse(tabs.method_25402(274.0, 45.0, 0), "the strip left of the panel edge is the panel's")
        // A click with button 1 on the first tab is refused.
        assertFalse(tabs.method_25402(280.0, 45.0, 1))

        client.method_1507(null)
        // y 215 lies below the panel bottom of 206.
        assertFalse(tabs.method_25402(270.0, 215.0, 0), "the currency box takes clicks once drawn")
        tabs.method_25394(class_332(), 0, 0, 0f)
        assertTrue(tabs.method_25402(270.0, 215.0, 0), "the currency box ends three pixels left of the tabs")
        assertTrue(client.field_1755 is CurrencyPouchScreen)
        client.method_1507(null)
    }

    @Test
    fun `the trainer card, top-left and seasonal buttons send their commands or open the Pokedex, and REI keeps the tab column clear`() {
        client.method_1507(null)
        // The card button is built at 169,51 and clicked one pixel inside.
        assertTrue(TrainerCardMiniButton(169, 51).method_25402(170.0, 52.0, 0))
        assertEquals("profile", host.sentCommands().last())
        val topLeft = InventoryTopLeftButtons(100, 40)
        // y 20 is above the panel top of 40; x 101 hits the button that sends "pc", and x 130 the
        // one that opens the Pokedex.
        assertTrue(topLeft.method_25402(101.0, 20.0, 0))
        assertEquals("pc", host.sentCommands().last())
        assertTrue(topLeft.method_25402(130.0, 20.0, 0))
        assertTrue(client.field_1755 is ModifiedPokedexGUI)
        client.method_1507(null)
        // Each tab draws the game's tab sprite of its column, the hovered one its selected face.
        val g = class_332()
        topLeft.renderBehindPanel(g, 101, 20)
        topLeft.method_25394(g, 101, 20, 0f)
        // The expected sprites, in order, are columns 2 and 3 unselected and then column 1
        // selected for the button under 101,20.
        assertEquals((2..3).map { "minecraft:container/creative_inventory/tab_top_unselected_$it" } +
            "minecraft:container/creative_inventory/tab_top_selected_1", g.draws().filter { it.kind == "sprite" }.map { it.text })
        // The seasonal button starts at the panel bottom, 206, and a click at 150,210 sends
        // "christmas".
        assertTrue(SeasonalButton(100, 206).method_25402(150.0, 210.0, 0))
        assertEquals("christmas", host.sentCommands().last())

        val zones = ExclusionZones()
        // Every REI client entrypoint registers into the same ExclusionZones.
        host.entrypoints("rei_client", REIClientPlugin::class.java).forEach { it.registerExclusionZones(zones) }
        val inventory = class_490(client.field_1724!!)
        client.method_1507(inventory)
        // The survival inventory gets one zone, 27 wide and 166 tall, starting at field_2776 + 176
        // and field_2800, the column the side tabs use.
        assertEquals(listOf(Rectangle(inventory.field_2776 + 176, inventory.field_2800, 27, 166)), zones.getExclusionZones(inventory))
        val creative = class_481(client.field_1724!!).also { client.method_1507(it) }
        // On the creative inventory the single zone starts 6 pixels above field_2800.
        assertEquals(creative.field_2800 - 6, zones.getExclusionZones(creative).single().y)
        client.method_1507(null)
    }
}
