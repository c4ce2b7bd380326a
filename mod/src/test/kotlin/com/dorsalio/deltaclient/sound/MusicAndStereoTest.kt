/*
 * Drives the client's music and stereo handling by delivering packets and ticking the host. It
 * then checks two things: which DeltaMusicInstance entries are among the playing sounds, and which
 * packets the client sent back. The tick helper advances the client one tick at a time and then
 * calls method_16896 on every playing class_1117, so each assertion depends on the exact tick
 * counts before it. The battle-music steps set BattleMusicController.music and pass that same
 * instance to method_4873 and method_4870.
 */
package com.dorsalio.deltaclient.sound

import com.cobblemon.mod.common.client.sound.BattleMusicController
import com.dorsalio.deltaclient.gui.stereo.StereoScreen
import com.dorsalio.deltaclient.network.music.MusicPlayPacket
import com.dorsalio.deltaclient.network.music.MusicPlaybackStartedPacket
import com.dorsalio.deltaclient.network.music.MusicStopPacket
import com.dorsalio.deltaclient.network.music.OpenStereoScreenPacket
import com.dorsalio.deltaclient.network.music.StereoPlayPacket
import com.dorsalio.deltaclient.network.music.StereoStopPacket
import com.dorsalio.deltaclient.network.music.StereoTrackEntry
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_1113
import net.minecraft.class_1117
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MusicAndStereoTest {
    private val host = StandInHost.start()
    /**
     * A getter, so every use reads method_1483 from the current client instead of one value
     * captured when the test instance is built.
     */
    private val sounds get() = host.client().method_1483()
    private fun music() = sounds.playing().filterIsInstance<DeltaMusicInstance>()

    /** Client ticks with the sound engine's tick of each playing tickable sound. */
    private fun tick(n: Int) = repeat(n) {
        host.tick(1)
        sounds.playing().filterIsInstance<class_1117>().forEach { it.method_16896() }
    }

    @Test
    fun `the server's track plays, is reported once heard, ducks under battle music and stops`() {
        // Clears earlier traffic so the single() checks below see only packets sent during this
        // test.
        ClientPlayNetworking.clearSent()
        host.deliver(MusicPlayPacket("delta:music.lake", "lake", 0, 0, 0.8f))
        tick(2)
        val playing = music().single()
        // After two ticks exactly one MusicPlaybackStartedPacket exists, and it carries the track
        // id from the play packet rather than the sound path.
        assertEquals("lake", host.sent().filterIsInstance<MusicPlaybackStartedPacket>().single().trackId)
        assertEquals(0.8f, playing.method_4781())

        val battle = object : class_1113 {}
        BattleMusicController.music = battle
        sounds.method_4873(battle)
        // While the battle instance is registered, ten ticks take the track's method_4781 value
        // from 0.8 to 0. After it is removed, ten more ticks bring it back to 0.8.
        tick(10)
        assertEquals(0f, playing.method_4781(), 1e-4f)
        sounds.method_4870(battle)
        tick(10)
        assertEquals(0.8f, playing.method_4781(), 1e-4f)

        host.deliver(MusicStopPacket(0))
        assertTrue(music().isEmpty())
    }

    @Test
    fun `a track asked for during battle music waits for it to end, and a fade-out ends on its tick`() {
        val battle = object : class_1113 {}
        BattleMusicController.music = battle
        sounds.method_4873(battle)
        host.deliver(MusicPlayPacket("delta:music.cave", "cave", 0, 0, 1f))
        tick(3)
        // Three ticks with the battle instance present still start nothing. Once it is removed, a
        // single tick starts the held request.
        assertTrue(music().isEmpty())
        sounds.method_4870(battle)
        tick(1)
        val playing = music().single()
        host.deliver(MusicStopPacket(4))
        tick(3)
        // A 4-tick stop leaves 1 - 3/4 = 0.25 of the starting value 1 after three ticks, and the
        // fourth tick reports it done through method_4793.
        assertEquals(0.25f, playing.method_4781(), 1e-4f)
        tick(1)
        assertTrue(playing.method_4793())
        tick(1)
        host.deliver(MusicPlayPacket("delta:music.cave", "cave", 0, 0, 1f))
        tick(1)
        // A new request after the finished fade yields a different instance, not the ended one.
        assertTrue(music().any { it !== playing })
        host.deliver(MusicStopPacket(0))
    }

    @Test
    fun `the stereo opens on its packet, picking a track sends play, picking it again sends stop`() {
        ClientPlayNetworking.clearSent()
        // Clears any open screen so the check below sees the screen opened by the packet.
        host.client().method_1507(null)
        val tracks = listOf(StereoTrackEntry("lake", "Lake", true, "", "Delta"), StereoTrackEntry("cave", "Cave", false, "Find it", "Delta"))
        host.deliver(OpenStereoScreenPacket(7, null, null, tracks))
        assertTrue(host.client().field_1755 is StereoScreen)
        // The 191x207 panel is centred on the 854x480 window; the first row starts 44 px down.
        val rowX = (854 - 191) / 2 + 30.0
        // Integer division gives 331 + 30 = 361.0 and 136 + 49 = 185.0, five pixels inside the
        // first row.
        val rowY = (480 - 207) / 2 + 49.0
        // The second row, 27 px lower, holds the entry whose third argument is false, and clicking
        // it sends no play packet.
        host.click(rowX, rowY + 27)
        assertTrue(host.sent().none { it is StereoPlayPacket })
        host.click(rowX, rowY)
        val play = host.sent().filterIsInstance<StereoPlayPacket>().single()
        // The play packet names the first row's track and the entity id 7 from
        // OpenStereoScreenPacket.
        assertEquals("lake" to 7, play.trackId to play.stereoEntityId)
        host.click(rowX, rowY)
        // A second click on the same row sends a stop for entity 7 instead of another play.
        assertEquals(7, host.sent().filterIsInstance<StereoStopPacket>().single().stereoEntityId)
        host.client().method_1507(null)
    }
}
