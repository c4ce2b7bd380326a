/*
 * Checks that perf flags and the crowd mode saved in the config are read when the host starts. It
 * then checks that PlayerLod sorts six players into detail tiers by distance while crowd mode is
 * forced on, and that it drops back to full detail in automatic mode. The config file must be
 * written before the host starts, and each tick call lets PlayerLod recompute before the
 * assertions read it.
 */
package com.dorsalio.deltaclient.perf

import com.dorsalio.deltaclient.perf.PlayerLod.Tier
import com.mojang.authlib.GameProfile
import net.fabricmc.loader.api.FabricLoader
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_745
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class PerfTest {
    @Test
    fun `saved perf flags are applied at start and the LOD tier follows distance and crowd size`() {
        val file = FabricLoader.getInstance().configDir.resolve("deltaclient.json").toFile()
        file.parentFile.mkdirs()
        // The unknown key is included to show it does not stop the other flags from loading.
        file.writeText("""{"perfFlags":{"lod_far_cutoff":true,"gpu_armor":false,"no_such_flag":true},"crowdMode":"on"}""")
        val host = StandInHost.start()
        assertTrue(PerfFlags.LOD_FAR_CUTOFF.enabled)
        assertFalse(PerfFlags.GPU_ARMOR.enabled)
        assertEquals(PerfFlags.CrowdOverride.ON, PerfFlags.crowdOverride)

        PerfFlags.lodFullCount = 2
        // The players sit at x = 5, 10 … 30, so with these counts the two nearest stay FULL, the
        // next two MEDIUM and the rest LOW.
        PerfFlags.lodMediumCount = 4
        val world = host.client().field_1687!!
        val players = (1..6).map { i ->
            class_745(world, GameProfile(UUID.randomUUID(), "p$i")).also { it.method_5814(i * 5.0, 0.0, 0.0); world.method_8649(it) }
        }
        host.tick(5)
        assertTrue(PlayerLod.active)
        assertEquals(6, PlayerLod.nearby)
        assertEquals(listOf(Tier.FULL, Tier.FULL, Tier.MEDIUM, Tier.MEDIUM, Tier.LOW, Tier.LOW), players.map { PlayerLod.tier(it) })
        // The shoulder layer as its mixin asks: medium players keep it within 16 blocks, low ones never;
        // with the flag off nobody's is hidden.
        val hidden = { players.map { PlayerLod.hideLayer(it, PerfFlags.LOD_SHOULDERS, PerfFlags.lodShoulderMedium) } }
        // The two medium players sit at 15 and 20 blocks, so only the one at 20 loses the layer.
        assertEquals(listOf(false, false, false, true, true, true), hidden())
        PerfFlags.LOD_SHOULDERS.enabled = false
        assertEquals(List(6) { false }, hidden())
        PerfFlags.LOD_SHOULDERS.enabled = true

        // In automatic mode six players are no crowd, so nobody is degraded.
        PerfFlags.crowdOverride = PerfFlags.CrowdOverride.AUTO
        host.tick(5)
        assertFalse(PlayerLod.active)
        assertEquals(Tier.FULL, PlayerLod.tier(players.last()))
    }
}
