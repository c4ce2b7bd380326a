/*
 * Drives the Nuzlocke client features end to end. Packets go in through the host as server packets
 * would, and the checks read back HUD text, the gym list in NuzlockeGymMapClient, JourneyMap draw
 * steps and the packets the client sends. JUnit builds a fresh instance for each test, so every
 * test starts its own host with an accepted handshake. The tests cover, in order, the biome and
 * encounter panel with gym markers, the timer and title helpers alone, and the fainted archive,
 * which is opened from a PC screen and paged with keys.
 */
package com.dorsalio.deltaclient.gui.nuzlocke

import com.cobblemon.mod.common.client.gui.pc.PCGUI
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration
import com.cobblemon.mod.common.client.storage.ClientPC
import com.cobblemon.mod.common.client.storage.ClientParty
import com.dorsalio.deltaclient.journeymap.JourneyMapGymMarkers
import com.dorsalio.deltaclient.mixin.ScreenAccessor
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveCapabilityPacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveEntry
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchivePagePacket
import com.dorsalio.deltaclient.network.nuzlocke.FaintedArchiveRequestPacket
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
import net.minecraft.class_2487
import net.minecraft.class_332
import net.minecraft.class_364
import net.minecraft.class_4068
import net.minecraft.class_4185
import net.minecraft.class_6379
import org.lwjgl.glfw.GLFW
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NuzlockeTest {
    /**
     * The accepted handshake is delivered before any test body runs, so every packet below reaches
     * a client the server has already accepted.
     */
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    /**
     * Keeps only the HUD draw entries whose text() is non-null and drops the rest.
     */
    private fun hudText() = host.renderHud().mapNotNull { it.text() }

    @Test
    fun `biome catch and encounter packets draw the HUD with timers, and the gyms packet fills the map markers on both ids`() {
        // With both strings empty, the panel shows Nothing Caught. The title comes from the id:
        // the namespace is dropped and the path is title-cased, so dark_forest becomes Dark Forest
        // Biome.
        host.deliver(NuzlockeBiomeCatchPacket("minecraft:dark_forest", "", "", true))
        assertTrue(hudText().containsAll(listOf("Dark Forest Biome", "Nothing Caught")))

        // Plains is the current biome, so its own entry fills the top lines: 90 000 ms shows as
        // First battle within 1:30. Desert, which is in battle with 61 000 ms, is listed under the
        // other biomes as In battle 1:01. Taiga has status USED and is not shown at all.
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

        // The trailing 25 is the level that appears in the marker title checked below.
        val gym = NuzlockeGymMarker("fire", "minecraft:overworld", 10.0, 64.0, -3.0, 25)
        // With includesLevels = false the level is stripped, so the stored gym equals a copy with
        // level null.
        host.deliver(NuzlockeGymsPacket(listOf(gym), includesLevels = false))
        assertEquals(listOf(gym.copy(level = null)), NuzlockeGymMapClient.gyms)
        // The revision is read after the level-less list arrives. The first full packet changes
        // the level from null to 25 and bumps the revision once. The identical second packet
        // changes nothing, so the total rise is exactly one.
        val revision = NuzlockeGymMapClient.revision
        host.deliver(NuzlockeGymsPacket(listOf(gym)))
        host.deliver(NuzlockeGymsPacket(listOf(gym)))
        assertEquals(listOf(gym), NuzlockeGymMapClient.gyms)
        assertEquals(revision + 1, NuzlockeGymMapClient.revision)
        val steps = mutableListOf<OverlayDrawStep>()
        // A minimap draw pass turns the single stored gym into a single marker step, titled with
        // the gym id capitalised and followed by its level.
        JourneyMapGymMarkers.appendDrawSteps(steps, UIState(Context.UI.Minimap, 1.0))
        assertEquals("Fire Gym (Level 25)", (steps.single() as DrawMarkerStep).overlay.title)
    }

    @Test
    fun `timer labels round partial seconds up and expired or unknown biomes count zero`() {
        // 61 001 ms rounds up to 62 whole seconds, which is 1:02. A negative value clamps to 0:00
        // instead of showing a negative time.
        assertEquals("1:02", NuzlockeEncounterState.timerLabel(61_001L))
        assertEquals("0:00", NuzlockeEncounterState.timerLabel(-5L))
        val state = NuzlockeEncounterState()
        // The second argument is the current time, 1 000 ms. Each deadline is that time plus the
        // entry's millis: a at 6 000, b at 3 000 and c at 3 000.
        state.update(listOf(NuzlockeEncounterEntry("a", 0, 5_000L), NuzlockeEncounterEntry("b", 1, 2_000L), NuzlockeEncounterEntry("c", 0, 2_000L)), 1_000L)
        // At 2 200 ms, a has 6 000 − 2 200 = 3 800 ms left.
        assertEquals(3_800L, state.remainingMillis("a", 2_200L))
        // At 9 000 ms, b's deadline of 3 000 has passed, and it reports 0 instead of −6 000. The
        // id x was never sent, so it also reports 0.
        assertEquals(0L, state.remainingMillis("b", 9_000L))
        assertEquals(0L, state.remainingMillis("x", 1_000L))
        // activeTimers leaves out the biome it is given, here a, and keeps b and c in the order
        // they were sent.
        assertEquals(listOf("b", "c"), state.activeTimers("a").map { it.biomeId })
        // The _biome suffix on the path is not doubled: mod:foo_biome becomes Foo Biome, not Foo
        // Biome Biome.
        assertEquals("Foo Biome", NuzlockeBiomeCatchState.biomeTitle("mod:foo_biome"))
    }

    /** A PC screen with the widget access the applied ScreenAccessor mixin gives every screen. */
    private class AccessiblePc : PCGUI(ClientPC(UUID.randomUUID(), 1), ClientParty(UUID.randomUUID(), 6), PCGUIConfiguration()), ScreenAccessor {
        /**
         * Forwards the accessor's add and remove calls to the screen's own method_37063 and
         * method_37066, so code that reaches screens through ScreenAccessor can change this PC's
         * widgets.
         */
        override fun <T> invokeAddRenderableWidget(widget: T): T where T : class_364, T : class_4068, T : class_6379 = method_37063(widget)
        override fun invokeRemoveWidget(widget: class_364) = method_37066(widget)
    }

    @Test
    fun `the fainted archive opens from the PC, is requested page by page and fills its box`() {
        // The archive capability is switched on before the PC opens, ahead of the render hook that
        // adds the button.
        host.deliver(FaintedArchiveCapabilityPacket(true))
        val parent = AccessiblePc()
        host.client().method_1507(parent)
        // PCGUIMixin's render hook adds the Fainted button to an ordinary PC.
        FaintedArchiveClient.render(parent, class_332(), 0, 0)
        // Exactly one button among the PC's children is labelled Fainted. Pressing it replaces the
        // PC with the archive screen and sends the request for page 0.
        parent.method_25396().filterIsInstance<class_4185>().single { it.method_25369().string == "Fainted" }.method_25306()
        val archive = host.client().field_1755 as PCGUI
        assertTrue(FaintedArchiveClient.isArchive(archive))
        // The page reply below reuses this request's sessionId and requestId.
        val first = host.sent().last() as FaintedArchiveRequestPacket
        assertEquals(0, first.page)

        val lost = UUID.randomUUID()
        // The entry is built from an NBT compound that carries the Pokémon's UUID with
        // CurrentHealth 0 out of Health 30. The reply reports page 0 out of 2 pages.
        val nbt = class_2487().also { it.method_10582("UUID", lost.toString()); it.method_10569("CurrentHealth", 0); it.method_10569("Health", 30) }
        host.deliver(FaintedArchivePagePacket(first.sessionId, first.requestId, 0, 2, listOf(FaintedArchiveEntry(lost, 1_000L, nbt)), ""))
        // The entry fills slot 0 of box 0 in the archive's PC.
        assertEquals(lost, archive.pc.boxes[0][0]!!.uuid)

        // PCGUIMixin's key hook: right asks for the next page, once, and no page past the last.
        assertTrue(FaintedArchiveClient.handleKeyPressed(archive, GLFW.GLFW_KEY_RIGHT, 0))
        // While page 1 is still outstanding, a second right press sends nothing, so only one
        // further request appears.
        FaintedArchiveClient.handleKeyPressed(archive, GLFW.GLFW_KEY_RIGHT, 0)
        val second = host.sent().filterIsInstance<FaintedArchiveRequestPacket>().drop(1).single()
        assertEquals(1, second.page)
        // Page 1 arrives empty and replaces the box contents, which leaves slot 0 null.
        host.deliver(FaintedArchivePagePacket(second.sessionId, second.requestId, 1, 2, emptyList(), ""))
        assertEquals(null, archive.pc.boxes[0][0])
        // Page 1 is the last of the 2 pages, so right sends nothing and the request count stays at
        // 2.
        FaintedArchiveClient.handleKeyPressed(archive, GLFW.GLFW_KEY_RIGHT, 0)
        assertEquals(2, host.sent().filterIsInstance<FaintedArchiveRequestPacket>().size)

        // Escape closes it back to the PC it came from.
        FaintedArchiveClient.handleKeyPressed(archive, GLFW.GLFW_KEY_ESCAPE, 0)
        assertSame(parent, host.client().field_1755)
        host.client().method_1507(null)
    }
}
