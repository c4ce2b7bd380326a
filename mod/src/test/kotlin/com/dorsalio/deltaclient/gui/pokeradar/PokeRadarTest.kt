/*
 * Tests the Poké Radar screen, its pinned HUD mode and the combo widget. open delivers the open
 * packet and then a spawn info packet with two buckets, common and rare, and each bucket becomes a
 * page of the radar grid. The shiny and radiant packets fill the odds pages, which the star
 * control switches to. Once pinned, the radar's periodic requests and the spawn-info key are
 * counted through the RequestRadarDataPacket records the host has sent. PokeRadarState is shared
 * between tests, so the tests reset the pin, the widget and the screen when they finish.
 */
package com.dorsalio.deltaclient.gui.pokeradar

import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.radar.OpenPokeRadarScreenPacket
import com.dorsalio.deltaclient.network.radar.RequestRadarDataPacket
import com.dorsalio.deltaclient.network.radar.SetSpawnTrackingPacket
import com.dorsalio.deltaclient.network.shinyodds.ComboInfo
import com.dorsalio.deltaclient.network.shinyodds.RadiantFeatureOdds
import com.dorsalio.deltaclient.network.shinyodds.RadiantOddsPacket
import com.dorsalio.deltaclient.network.shinyodds.ShinyBoostLine
import com.dorsalio.deltaclient.network.shinyodds.ShinyOddsPacket
import com.dorsalio.deltaclient.network.spawninfo.BucketSpawnInfo
import com.dorsalio.deltaclient.network.spawninfo.SpawnEntry
import com.dorsalio.deltaclient.network.spawninfo.SpawnInfoPacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_408
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class PokeRadarTest {
    private val host = StandInHost.start()
    private val client = host.client()

    private fun texts() = host.renderScreen(-1, -1).mapNotNull { it.text }
    /**
     * Each radar request becomes a (spawn, shiny) pair.
     */
    private fun radarRequests() = host.sent().filterIsInstance<RequestRadarDataPacket>().map { it.spawn to it.shiny }

    private fun open(): PokeRadarScreen {
        host.deliver(OpenPokeRadarScreenPacket())
        val screen = client.field_1755 as PokeRadarScreen
        host.deliver(SpawnInfoPacket(listOf(
            BucketSpawnInfo("common", listOf(SpawnEntry("cobblemon:pidgey", emptySet(), 40f))),
            BucketSpawnInfo("rare", listOf(SpawnEntry("cobblemon:eevee", emptySet(), 2f))),
        )))
        return screen
    }

    private fun left(screen: PokeRadarScreen) = (screen.field_22789 - 191) / 2
    private fun top(screen: PokeRadarScreen) = (screen.field_22790 - 207) / 2

    @Test
    fun `the radar opens with its grid, pages with the arrow keys and shows the odds pages`() {
        val screen = open()
        // Opening through the packet sets serverOptIn.
        assertTrue(PokeRadarState.serverOptIn)
        assertTrue("Common" in texts())
        host.key(GLFW.GLFW_KEY_RIGHT)
        assertTrue("Rare" in texts())
        // The last bucket is the end: paging on stays there.
        host.key(GLFW.GLFW_KEY_RIGHT)
        assertTrue("Rare" in texts())
        host.key(GLFW.GLFW_KEY_LEFT)
        assertTrue("Common" in texts())

        host.deliver(ShinyOddsPacket(listOf(ShinyBoostLine("Shiny Charm", "x3")), emptyList(), ComboInfo("", "", 0, emptyList(), emptyList())))
        host.deliver(RadiantOddsPacket(listOf(RadiantFeatureOdds("Wild spawns", "1/4096"))))
        // The star switches to the shiny pages; the arrows page to the radiant rates.
        host.click(left(screen) + 145.0, top(screen) + 16.0)
        assertTrue("Shiny Charm" in texts())
        // From the first shiny page, two right presses reach the radiant rates.
        host.key(GLFW.GLFW_KEY_RIGHT); host.key(GLFW.GLFW_KEY_RIGHT)
        assertTrue(texts().containsAll(listOf("Wild spawns", "1/4096")))
        client.method_1507(null)
        // Closing the screen sends a spawn tracking packet with tracking false.
        assertFalse(host.sent().filterIsInstance<SetSpawnTrackingPacket>().last().tracking)
    }

    @Test
    fun `pinned as a HUD the radar redraws, asks for data every 10 ticks, and the spawn-info key asks once`() {
        val screen = open()
        // The click at (158, 15) inside the panel closes the screen and pins the radar to the HUD,
        // where it keeps drawing the Common page.
        host.click(left(screen) + 158.0, top(screen) + 15.0)
        assertEquals(null, client.field_1755)
        assertTrue(PokeRadarState.pinned)
        assertTrue(host.renderHud().any { it.text == "Common" })

        // Neither the refresh nor the key asks before the server has accepted the client.
        val unaccepted = radarRequests().size
        host.press("key.delta.spawninfo")
        host.tick(10)
        assertEquals(unaccepted, radarRequests().size)
        host.deliver(HandshakeResponsePacket(true))

        val before = radarRequests().size
        // Nine ticks after acceptance nothing is sent. The tenth tick sends a shiny-only request
        // (false, true), and ten more ticks send another, so the count rises by two.
        host.tick(9)
        assertEquals(before, radarRequests().size)
        host.tick(1)
        assertEquals(false to true, radarRequests().last())
        host.tick(10)
        assertEquals(before + 2, radarRequests().size)
        // The periodic refresh never asks for spawn data; only the key does.
        assertFalse(radarRequests().contains(true to false))
        host.press("key.delta.spawninfo")
        host.tick(1)
        // The key press leads to a spawn-only request (true, false) after one tick.
        assertTrue(radarRequests().contains(true to false))
        // PokeRadarState outlives this test, so unpinning keeps later tests from starting with a
        // pinned radar.
        PokeRadarState.unpin()
    }

    @Test
    fun `the combo widget is dragged with the chat open and stays on screen`() {
        PokeRadarState.comboWidgetEnabled = true
        PokeRadarState.comboWidgetX = 10
        PokeRadarState.comboWidgetY = 10
        client.method_1507(class_408(""))
        // The press at (15, 15) lands on the widget at (10, 10) while the chat screen is open.
        // click returns false, yet the drag starts.
        assertFalse(host.click(15.0, 15.0, 0))
        host.renderScreen(100_000, 100_000)
        val window = client.method_22683()
        // Rendering with the mouse far off screen drags the widget, but it is clamped to the
        // window width − 41 and height − 39.
        assertEquals(window.method_4486() - 41 to window.method_4502() - 39, PokeRadarState.comboWidgetX to PokeRadarState.comboWidgetY)
        // After the release, rendering with the mouse at (50, 60) no longer moves the widget.
        assertFalse(host.release(0.0, 0.0, 0))
        host.renderScreen(50, 60)
        assertEquals(window.method_4486() - 41, PokeRadarState.comboWidgetX)
        client.method_1507(null)
    }
}
