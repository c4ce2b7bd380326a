/*
 * Checks the horde terrain chip and how long it lasts. HordeTerrainPacket fills HordeTerrainState,
 * and during a battle the HUD draws a texture whose name contains "psychicterrain". The state
 * clears on an inactive packet, after a wait with no battle, or when a battle it has seen ends.
 * endBattle() clears the battle and the terrain after each test, because the host and the state
 * are shared.
 */
package com.dorsalio.deltaclient.gui.hordeterrain

import com.cobblemon.mod.common.client.CobblemonClient
import com.dorsalio.deltaclient.battle.TestBattle
import com.dorsalio.deltaclient.network.hordeterrain.HordeTerrainPacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HordeTerrainTest {
    private val host = StandInHost.start()

    private fun chipDrawn() = host.renderHud().any { it.kind == "texture" && it.text!!.contains("psychicterrain") }

    @AfterEach
    fun endBattle() {
        CobblemonClient.battle = null
        host.deliver(HordeTerrainPacket(false))
    }

    @Test
    fun `the terrain chip draws at the top during a horde battle and clears on an inactive packet`() {
        TestBattle(host)
        host.deliver(HordeTerrainPacket(true, "psychic", "Psychic Terrain", listOf("Priority moves fail")))
        val chip = host.renderHud().single { it.kind == "texture" && it.text!!.contains("psychicterrain") }
        // The chip's top edge is expected at y 33.
        assertEquals(33, chip.y1)
        assertEquals("psychic", HordeTerrainState.terrainType)
        host.deliver(HordeTerrainPacket(false))
        assertFalse(chipDrawn())
    }

    @Test
    fun `the terrain waits 100 ticks for a battle and clears as soon as a seen battle ends`() {
        host.deliver(HordeTerrainPacket(true, "psychic", "Psychic Terrain"))
        // With no battle the state lasts through 100 ticks and clears on the 101st.
        host.tick(100)
        assertTrue(HordeTerrainState.active)
        host.tick(1)
        assertFalse(HordeTerrainState.active)

        host.deliver(HordeTerrainPacket(true, "psychic", "Psychic Terrain"))
        TestBattle(host)
        // One tick with the battle present lets the state see it; once battle is null the very
        // next tick clears it, without the 100-tick wait.
        host.tick(1)
        CobblemonClient.battle = null
        host.tick(1)
        assertFalse(HordeTerrainState.active)
    }
}
