/*
 * Checks Tera visuals. A Tera packet gives the matching entity an outline colour for its type and
 * draws the type icon in the HUD overlay, and a packet with a blank type clears the outline. A
 * fire type and its Tera type are registered first so the id "cobblemon:fire" can resolve.
 */
package com.dorsalio.deltaclient.battle

import com.cobblemon.mod.common.api.gui.blits
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.dorsalio.deltaclient.network.battle.TeraVisualStatePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TeraVisualStateTest {
    private val host = StandInHost.start()

    @Test
    fun `a Tera packet gives the Pokemon its type-coloured outline and icon, an empty type removes them`() {
        TeraTypes.forElementalType(ElementalTypes.register(ElementalType("fire", 0)))
        val test = TestBattle(host)
        val entity = PokemonEntity(host.client().field_1687, test.own)
        // A second entity for the same Pokémon has a different entity id and UUID, so the packet
        // does not apply to it.
        val stale = PokemonEntity(host.client().field_1687, test.own)
        host.deliver(TeraVisualStatePacket(entity.method_5628(), entity.method_5667(), test.own.uuid, "cobblemon:fire"))
        // 0xC02020 is the outline colour this test expects for fire.
        assertEquals(0xC02020, TeraVisualState.outlineColor(entity))
        assertNull(TeraVisualState.outlineColor(stale))
        // blits collects every draw, so it is cleared to keep only this frame's draws.
        blits.clear()
        renderHudWithOverlay(host)
        assertTrue(blits.any { it.texture.method_12832() == "textures/gui/types/fire.png" }, blits.toString())

        // A blank type removes the visual state.
        host.deliver(TeraVisualStatePacket(entity.method_5628(), entity.method_5667(), test.own.uuid, ""))
        assertNull(TeraVisualState.outlineColor(entity))
        CobblemonClient.battle = null
    }
}
