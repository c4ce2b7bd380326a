/*
 * Drives the sky and dome client state with packets sent to a host that has had a positive
 * handshake response and joined a world. The celestial tests move the level to a chosen time of
 * day with at() and read CelestialClientState and EndBiomeSky. The dome tests read
 * DistortionDomeClientState, the swirl atlas, HUD draws and DistortionTimeShift's offset.
 */
package com.dorsalio.deltaclient.celestials

import com.dorsalio.deltaclient.distortion.DistortionDomeClientState
import com.dorsalio.deltaclient.distortion.DistortionSwirlTextures
import com.dorsalio.deltaclient.distortion.DistortionTimeShift
import com.dorsalio.deltaclient.network.celestials.CelestialStatePacket
import com.dorsalio.deltaclient.network.celestials.DarkraiSkyPacket
import com.dorsalio.deltaclient.network.celestials.GlacialMoonStatePacket
import com.dorsalio.deltaclient.network.distortion.DistortionDomePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_638
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class SkiesAndDomeTest {
    private val host = StandInHost.start().also {
        it.deliver(HandshakeResponsePacket(true))
        it.join()
    }
    private val level: class_638 get() = host.client().field_1687!!
    private val overworld = class_2960.method_60655("minecraft", "overworld")

    /**
     * Only moves time forward: floorMod wraps the gap into 0 to 23 999. So going from 20 000 to 6
     * 000 advances 10 000 ticks, and a level already at the target advances none.
     */
    private fun at(timeOfDay: Long) = level.advanceTime(Math.floorMod(timeOfDay - level.method_8532(), 24_000L))

    @Test
    fun `the celestial packets set the sky palette and the End sky applies in its biome only`() {
        at(18_000)
        host.deliver(CelestialStatePacket(overworld, true))
        assertEquals(class_243(0.18, 0.02, 0.035), CelestialClientState.palette(level)!!.sky)
        host.deliver(CelestialStatePacket(overworld, false))
        host.deliver(GlacialMoonStatePacket(overworld, true))
        assertEquals(class_243(0.56, 0.83, 1.0), CelestialClientState.palette(level)!!.moon)
        host.deliver(GlacialMoonStatePacket(overworld, false))
        host.deliver(DarkraiSkyPacket(overworld, true))
        assertNull(CelestialClientState.palette(level))

        val own = level.method_28103()
        host.tick(1)
        assertSame(own, EndBiomeSky.effects(level, own))
        level.setBiome(null, class_2960.method_60656("the_end"))
        host.tick(1)
        assertTrue(EndBiomeSky.effects(level, own) is EndBiomeSkyEffects)
        level.setBiome(null, class_2960.method_60656("plains"))
        host.tick(1)
        assertSame(own, EndBiomeSky.effects(level, own))
    }

    @Test
    fun `a dome packet sets the dome and crossing it plays the screen transition`() {
        val player = host.client().field_1724!!
        player.method_5814(40.0, 64.0, 0.0)
        host.deliver(DistortionDomePacket(UUID.randomUUID(), true, 0.0, 64.0, 0.0, 10f, 0))
        assertEquals(1, DistortionDomeClientState.activeDomes(overworld).size)
        host.renderWorld()
        // One world render is enough to have the swirl atlas in the texture manager before any
        // crossing happens.
        assertNotNull(host.client().field_1764.method_4619(DistortionSwirlTextures.SWIRL_ATLAS))
        host.tick(1)
        assertFalse(host.renderHud().any { it.text == DistortionSwirlTextures.SWIRL_ATLAS.toString() })

        player.method_5814(0.0, 64.0, 0.0)
        host.tick(1)
        // After the crossing tick, four more ticks of level time pass before the HUD is expected
        // to draw the atlas.
        level.advanceTime(4)
        assertTrue(host.renderHud().any { it.text == DistortionSwirlTextures.SWIRL_ATLAS.toString() })
        host.disconnect()
        assertTrue(DistortionDomeClientState.activeDomes(overworld).isEmpty())
    }

    @Test
    fun `the moon palettes show only at night in their dimension`() {
        host.deliver(CelestialStatePacket(overworld, true))
        val phases = listOf(6_000L, 12_999L, 13_000L, 22_999L, 23_000L)
            .map { at(it); CelestialClientState.isBloodMoon(level) }
        // The blood moon runs from 13 000 through 22 999 inclusive, so 12 999 and 23 000 both fall
        // outside it.
        assertEquals(listOf(false, false, true, true, false), phases)
        at(18_000)
        // A packet naming the_nether leaves the overworld level with no palette, even though the
        // earlier overworld packet was never switched off.
        host.deliver(CelestialStatePacket(class_2960.method_60656("the_nether"), true))
        assertNull(CelestialClientState.palette(level))
    }

    @Test
    fun `the dome counts the upper half only, with the rim outside, and night comes forward`() {
        val dome = DistortionDomeClientState.Dome(UUID.randomUUID(), class_243(0.0, 64.0, 0.0), 10f, 0, overworld, 0L)
        val inside = listOf(class_243(0.0, 73.9, 0.0), class_243(0.0, 74.0, 0.0), class_243(10.0, 64.0, 0.0),
            class_243(6.0, 40.0, 0.0), class_243(6.0, 72.1, 0.0)).map(dome::contains)
        // Above the centre a point must be strictly within the radius. 73.9 is inside, 74.0 at
        // exactly 10 is not, and (6, 72.1) is about 10.08 away. Below the centre, (6, 40) is about
        // 24.7 away yet expected inside, at a horizontal distance of 6.
        assertEquals(listOf(true, false, false, true, false), inside)

        at(20_000)
        DistortionTimeShift.tick(insideNow = true)
        Thread.sleep(4_100)
        // 20 000 plus the 22 000 offset is 42 000, which wraps to 18 000, the night time the
        // palette tests use. The sleep is wall-clock time, so the full offset is expected within
        // 4.1 seconds.
        assertEquals(22_000L, DistortionTimeShift.currentOffsetTicks())
        DistortionTimeShift.clear()
    }
}
