package com.dorsalio.deltaclient.gui.nuzlocke

import com.dorsalio.deltaclient.journeymap.JourneyMapGymMarkers
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeBiomeCatchPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeEncounterEntry
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeEncountersPacket
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymMarker
import com.dorsalio.deltaclient.network.nuzlocke.NuzlockeGymsPacket
import journeymap.api.v2.client.display.Context
import journeymap.api.v2.client.util.UIState
import journeymap.client.render.draw.DrawMarkerStep
import journeymap.client.render.draw.OverlayDrawStep
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NuzlockeTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    private fun hudText() = host.renderHud().mapNotNull { it.text() }

    @Test
    fun `biome catch and encounter packets draw the HUD with timers, and the gyms packet fills the map markers on both ids`() {
        host.deliver(NuzlockeBiomeCatchPacket("minecraft:dark_forest", "", "", true))
        assertTrue(hudText().containsAll(listOf("Dark Forest Biome", "Nothing Caught")))

        host.deliver(NuzlockeEncountersPacket("minecraft:plains", true, listOf(
            NuzlockeEncounterEntry("minecraft:plains", NuzlockeEncounterEntry.AVAILABLE, 90_000L),
            NuzlockeEncounterEntry("minecraft:desert", NuzlockeEncounterEntry.IN_BATTLE, 61_000L),
            NuzlockeEncounterEntry("minecraft:taiga", NuzlockeEncounterEntry.USED, 5_000L),
        )))
        // Once encounters arrive, a biome catch packet no longer moves the panel.
        host.deliver(NuzlockeBiomeCatchPacket("minecraft:dark_forest", "", "", true))
        val text = hudText()
        assertTrue(text.containsAll(listOf("Plains Biome", "Encounter available", "First battle within 1:30", "Other active biomes", "Desert", "In battle 1:01")), text.toString())
        assertTrue("Taiga" !in text)

        val gym = NuzlockeGymMarker("fire", "minecraft:overworld", 10.0, 64.0, -3.0, 25)
        host.deliver(NuzlockeGymsPacket(listOf(gym), includesLevels = false))
        assertEquals(listOf(gym.copy(level = null)), NuzlockeGymMapClient.gyms)
        val revision = NuzlockeGymMapClient.revision
        host.deliver(NuzlockeGymsPacket(listOf(gym)))
        host.deliver(NuzlockeGymsPacket(listOf(gym)))
        assertEquals(listOf(gym), NuzlockeGymMapClient.gyms)
        assertEquals(revision + 1, NuzlockeGymMapClient.revision)
        val steps = mutableListOf<OverlayDrawStep>()
        JourneyMapGymMarkers.appendDrawSteps(steps, UIState(Context.UI.Minimap, 1.0))
        assertEquals("Fire Gym (Level 25)", (steps.single() as DrawMarkerStep).overlay.title)
    }

    @Test
    fun `timer labels round partial seconds up and expired or unknown biomes count zero`() {
        assertEquals("1:02", NuzlockeEncounterState.timerLabel(61_001L))
        assertEquals("0:00", NuzlockeEncounterState.timerLabel(-5L))
        val state = NuzlockeEncounterState()
        state.update(listOf(NuzlockeEncounterEntry("a", 0, 5_000L), NuzlockeEncounterEntry("b", 1, 2_000L), NuzlockeEncounterEntry("c", 0, 2_000L)), 1_000L)
        assertEquals(3_800L, state.remainingMillis("a", 2_200L))
        assertEquals(0L, state.remainingMillis("b", 9_000L))
        assertEquals(0L, state.remainingMillis("x", 1_000L))
        assertEquals(listOf("b", "c"), state.activeTimers("a").map { it.biomeId })
        assertEquals("Foo Biome", NuzlockeBiomeCatchState.biomeTitle("mod:foo_biome"))
    }
}
