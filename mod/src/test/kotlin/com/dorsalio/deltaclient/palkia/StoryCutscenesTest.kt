/*
 * Runs the story cutscenes end to end on one StandInHost per test instance. Each test delivers
 * packets, ticks the host and checks three things: what was drawn in the world and HUD, which
 * packets the client sent back, and whether each cutscene reports itself active. Setup accepts the
 * handshake, clears the screen and registers a PosableModel with one empty bone for each guardian,
 * Jirachi and fallback species. Each model gets a texture named after its species, so drawn() can
 * find a species by its render key. runUntil waits out the start delay before counting ticks.
 * ClientPlayNetworking.clearSent() makes host.sent() hold only the current test's packets.
 */
package com.dorsalio.deltaclient.palkia

import com.cobblemon.mod.common.client.render.models.blockbench.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.dorsalio.deltaclient.lakeguardian.LakeGuardianCinematic
import com.dorsalio.deltaclient.lakeguardian.SpaceTimeGuardianFlyaway
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualCompletePacket
import com.dorsalio.deltaclient.network.lakeguardian.LakeGuardianRitualPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneFinishedPacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutscenePacket
import com.dorsalio.deltaclient.network.palkia.CyrusCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneCancelPacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutscenePacket
import com.dorsalio.deltaclient.network.palkia.PalkiaCutsceneStartedPacket
import com.dorsalio.deltaclient.network.palkia.DarkraiDefeatCutscenePacket
import com.dorsalio.deltaclient.network.palkia.DarkraiEntranceCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpaceTimeGuardianFlyawayPacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutscenePacket
import com.dorsalio.deltaclient.network.palkia.SpearPillarPortalCutsceneV2Packet
import com.dorsalio.deltaclient.network.wish.WishCinematicCompletePacket
import com.dorsalio.deltaclient.network.wish.WishCinematicPacket
import com.dorsalio.deltaclient.wish.WishCinematic
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1309
import net.minecraft.class_2398
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_5498
import net.minecraft.class_8710
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StoryCutscenesTest {
    /**
     * A bone whose render does nothing, so models can be posed and drawn with no geometry.
     */
    private val part = object : Bone {
        override fun render(context: RenderContext, stack: class_4587, buffer: class_4588, packedLight: Int, packedOverlay: Int, color: Int) {}
    }
    private val host = StandInHost.start().also {
        it.deliver(HandshakeResponsePacket(true))
        it.client().method_1507(null)
        val species = LakeGuardianCinematic.GUARDIAN_SPECIES + WishCinematic.JIRACHI_SPECIES + VaryingModelRepository.fallback
        // Each species gets its own texture id, so the render keys tell the species apart.
        for (id in species) VaryingModelRepository.registerPoser(id, PosableModel(part), texture(id))
    }
    private val player get() = host.client().field_1724!!

    /**
     * Namespace test plus the species path; a species whose path is eevee maps to test:eevee.
     */
    private fun texture(species: class_2960) = class_2960.method_60655("test", species.method_12832())
    /**
     * A species counts as drawn when the world render holds a key with this prefix and its
     * texture.
     */
    private fun drawn(species: class_2960) = "entity_cutout_no_cull:${texture(species)}" in host.renderWorld().keys
    /**
     * True when any HUD draw is a fill with exactly this value.
     */
    private fun accentDrawn(color: Int) = host.renderHud().any { it.kind() == "fill" && it.color() == color }

    /** Ticks until the cutscene runs (the local player must have lived 60 ticks), then n more. */
    private fun runUntil(active: () -> Boolean, then: Int) {
        // Ticks one at a time, at most 100 times, until active; the assert fails if the cutscene
        // never started.
        repeat(100) { if (!active()) host.tick(1) }
        assertTrue(active())
        host.tick(then)
    }

    @Test
    fun `the lake guardian ritual draws its three guardians and reports completion, then one flies away`() {
        ClientPlayNetworking.clearSent()
        val ritual = UUID.randomUUID()
        // One aspect set per guardian; only the second has shiny.
        host.deliver(LakeGuardianRitualPacket(ritual, player.method_5667(), listOf(emptySet(), setOf("shiny"), emptySet())))
        runUntil(LakeGuardianCinematic::isCameraActive, 60)
        assertTrue(LakeGuardianCinematic.GUARDIAN_SPECIES.all(::drawn))
        assertTrue(accentDrawn(0xD4D62F45.toInt()))
        // 60 + 240 ticks after the start take the ritual past its end.
        host.tick(240)
        assertFalse(LakeGuardianCinematic.isActive())
        // Exactly one completion packet is sent, and it carries the ritual's id.
        assertEquals(ritual, host.sent().filterIsInstance<LakeGuardianRitualCompletePacket>().single().ritualId)

        // The flyaway names index 2, so after 20 ticks only the third guardian is drawn.
        host.deliver(SpaceTimeGuardianFlyawayPacket(UUID.randomUUID(), 2, 0.0, 64.0, 0.0, 90f))
        host.tick(20)
        val (uxie, mesprit, azelf) = LakeGuardianCinematic.GUARDIAN_SPECIES
        assertEquals(listOf(false, false, true), listOf(uxie, mesprit, azelf).map(::drawn))
        // 50 more ticks end the flyaway, and its model is no longer drawn.
        host.tick(50)
        assertTrue(SpaceTimeGuardianFlyaway.activeInstances().isEmpty())
        assertFalse(drawn(azelf))
    }

    @Test
    fun `the wish cinematic draws Jirachi, ends in ritual poofs and reports completion`() {
        ClientPlayNetworking.clearSent()
        // Sets a value before the cinematic so the test can check that the same value is there
        // afterwards.
        host.client().field_1690.method_31043(class_5498.field_26666)
        host.deliver(WishCinematicPacket(player.method_5667(), false))
        runUntil(WishCinematic::isCameraActive, 60)
        assertTrue(drawn(WishCinematic.JIRACHI_SPECIES))
        assertTrue(accentDrawn(0xB4E8C36A.toInt()))
        val particles = host.client().field_1687!!.particlesAdded
        // Cleared here so the count includes only particles added during the last 200 ticks.
        particles.clear()
        host.tick(200)
        assertFalse(WishCinematic.isActive())
        // Twelve of the particles added are field_11203.
        assertEquals(12, particles.count { it[0] === class_2398.field_11203 })
        // The completion packet is sent exactly once.
        assertEquals(1, host.sent().count { it is WishCinematicCompletePacket })
        assertEquals(class_5498.field_26666, host.client().field_1690.method_31044())
    }

    @Test
    fun `Darkrai entrance and defeat and both Spear Pillar portals each start their cutscene, run and end`() {
        // The same entity is used by both Darkrai packets, through its method_5628 value.
        val darkrai = class_1309("Darkrai").also { host.client().field_1687!!.addEntity(it) }
        // Each packet is paired with the ticks that, after runUntil's 20 extra ticks, take its
        // cutscene past its end.
        val starts: List<Pair<class_8710, Int>> = listOf(
            DarkraiEntranceCutscenePacket(darkrai.method_5628(), 5.0, 64.0, 5.0, 0f) to 343,
            DarkraiDefeatCutscenePacket(darkrai.method_5628(), 5.0, 64.0, 5.0, 0f) to 400,
            SpearPillarPortalCutscenePacket(0.0, 70.0, 8.0) to 160,
            SpearPillarPortalCutsceneV2Packet(0.0, 70.0, 8.0, "cobblemon:palkia") to 160,
        )
        for ((packet, ticks) in starts) {
            host.deliver(packet)
            runUntil(PalkiaCutscene::isActive, 20)
            assertNotNull(PalkiaCutscene.cameraPose(0f), "$packet")
            // The accent fill drawn must match PalkiaCutscene.letterboxAccent().
            assertTrue(accentDrawn(PalkiaCutscene.letterboxAccent()), "$packet")
            host.tick(ticks)
            assertFalse(PalkiaCutscene.isActive(), "$packet")
        }
    }

    @Test
    fun `Cyrus and Palkia cutscene packets start their shots, which report to the server, and cancels end them`() {
        ClientPlayNetworking.clearSent()
        val id = UUID.randomUUID()
        host.deliver(CyrusCutscenePacket(id, 0.0, 64.0, 8.0))
        runUntil(CyrusCutscene::isActive, 5)
        // Starting the shot sends exactly one started packet, with the cutscene's id.
        assertEquals(id, host.sent().filterIsInstance<CyrusCutsceneStartedPacket>().single().cutsceneId)
        host.deliver(CyrusCutsceneCancelPacket(id))
        // 40 ticks after the cancel, the shot has ended and has sent exactly one finished packet
        // with the same id.
        host.tick(40)
        assertFalse(CyrusCutscene.isActive())
        assertEquals(id, host.sent().filterIsInstance<CyrusCutsceneFinishedPacket>().single().cutsceneId)

        host.deliver(PalkiaCutscenePacket(0.0, 70.0, 8.0, false))
        runUntil(PalkiaCutscene::isActive, 5)
        // Starting the Palkia shot sends one PalkiaCutsceneStartedPacket.
        assertEquals(1, host.sent().count { it is PalkiaCutsceneStartedPacket })
        host.deliver(PalkiaCutsceneCancelPacket())
        host.tick(60)
        assertFalse(PalkiaCutscene.isActive())
    }

    @Test
    fun `letterbox bars ease in to 14 percent of the screen, hold, and ease out by the wish's end`() {
        host.deliver(WishCinematicPacket(player.method_5667(), true))
        // then is 0, so sampling begins on the first active tick.
        runUntil(WishCinematic::isCameraActive, 0)
        // The accent line runs along the top bar's inner edge, so its row is the bar's height.
        val heights = (1..199).map {
            // The lowest y1 among the accent fills, or 0 if none is drawn in this frame.
            val bar = host.renderHud().filter { it.kind() == "fill" && it.color() == 0xB4E8C36A.toInt() }.minOfOrNull { it.y1() } ?: 0
            host.tick(1)
            bar
        }
        // 480 * 0.14 = 67.2, so the full bar is 67.
        val full = (480 * 0.14f).toInt()
        // The first sample is below 67 / 4 = 16.
        assertTrue(heights.first() < full / 4)
        // The first 20 samples never decrease.
        assertEquals(heights.take(20).sorted(), heights.take(20))
        // Samples 20 to 179 all equal 67.
        assertTrue(heights.subList(20, 180).all { it == full })
        assertTrue(heights.last() < full / 4)
        // Five more ticks after the 199 samples end the cinematic.
        host.tick(5)
        assertFalse(WishCinematic.isActive())
    }

    @Test
    fun `a lake guardian ritual cut off by a Palkia cutscene ends without reporting completion`() {
        ClientPlayNetworking.clearSent()
        host.deliver(LakeGuardianRitualPacket(UUID.randomUUID(), player.method_5667(), emptyList()))
        runUntil(LakeGuardianCinematic::isCameraActive, 5)
        host.deliver(SpearPillarPortalCutscenePacket(0.0, 70.0, 8.0))
        // Two ticks after the Palkia packet, the Palkia cutscene has replaced the ritual.
        host.tick(2)
        assertTrue(PalkiaCutscene.isActive())
        assertFalse(LakeGuardianCinematic.isActive())
        host.tick(240)
        // Even 240 ticks later, the cut-off ritual has sent no completion packet.
        assertTrue(host.sent().none { it is LakeGuardianRitualCompletePacket })
        assertFalse(PalkiaCutscene.isActive())
    }
}
