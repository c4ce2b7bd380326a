package com.dorsalio.deltaclient.xaeromap

import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.compat.MinimapVisibility
import com.dorsalio.deltaclient.network.map.MapPortraitsPacket
import com.dorsalio.deltaclient.network.map.PastureMapEntityPacket
import com.dorsalio.deltaclient.network.map.SetMapPortraitsPacket
import com.dorsalio.deltaclient.network.swarm.SwarmMapMarkerPacket
import com.dorsalio.deltaclient.network.tutorial.SpawnTourLetterboxPacket
import com.cobblemon.mod.common.client.CobblemonClient
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import xaero.common.gui.GuiMinimapSettings
import java.util.UUID

class MapMarkersTest {
    private val host = StandInHost.start()

    @Test
    fun `markers, pastures and portrait settings fill their states, the toggle is sent, the minimap hides`() {
        val marker = UUID.randomUUID()
        host.deliver(SwarmMapMarkerPacket(marker, true, 10.0, -4.0, 24f, false))
        val dimension = host.client().field_1687.method_27983()
        assertEquals(listOf(10.0), SwarmMapMarkers.markersFor(dimension).map { it.x })
        host.deliver(SwarmMapMarkerPacket(marker, false, 0.0, 0.0, 0f, false))
        assertTrue(SwarmMapMarkers.markersFor(dimension).isEmpty())

        val pastured = UUID.randomUUID()
        host.deliver(PastureMapEntityPacket(pastured, true))
        assertTrue(PastureMapState.shouldHide(pastured))

        host.deliver(MapPortraitsPacket(false, true))
        host.client().method_1507(GuiMinimapSettings())
        val screen = host.client().field_1755
        host.click(screen.field_22789 / 2 - 100.0, Math.min(screen.field_22790 / 6 + 192, screen.field_22790 - 22) + 5.0)
        assertEquals(SetMapPortraitsPacket(true, true), host.sent().last())
        host.client().method_1507(null)

        assertFalse(MinimapVisibility.shouldHideMinimap())
        host.deliver(SpawnTourLetterboxPacket(true))
        assertTrue(MinimapVisibility.shouldHideMinimap())
        host.deliver(SpawnTourLetterboxPacket(false))
        TestBattle(host)
        assertTrue(MinimapVisibility.shouldHideMinimap())
        CobblemonClient.battle = null
    }
}
