/*
 * Drives BattleGUI against a hand-built singles battle: the player with Pikachu active and Eevee
 * on the bench, against a wild Rattata, with one pending SingleActionRequest. Clicks use screen
 * coordinates measured up from the window bottom, so each menu tile sits at a fixed offset from h.
 * The tests walk the general, move and switch selections. They check that a chosen move or switch
 * answers the request and leaves a BattleSelectActionsPacket in CobblemonNetwork.sentToServer, and
 * that Escape or a cleared battle closes the screen. CobblemonClient.battle is global state, so
 * each test sets it back to null before it ends.
 */
package com.dorsalio.deltaclient.gui.battle.update.battle

import com.dorsalio.deltaclient.battle.renderHudWithOverlay
import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.battles.model.actor.ActorType
import com.cobblemon.mod.common.battles.BattleFormat
import com.cobblemon.mod.common.battles.BattleType
import com.cobblemon.mod.common.battles.InBattleMove
import com.cobblemon.mod.common.battles.MoveActionResponse
import com.cobblemon.mod.common.battles.ShowdownMoveset
import com.cobblemon.mod.common.battles.SwitchActionResponse
import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.battle.ClientBattleActor
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon
import com.cobblemon.mod.common.client.battle.ClientBattleSide
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.net.messages.server.battle.BattleSelectActionsPacket
import com.cobblemon.mod.common.pokemon.Pokemon
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleGeneralActionSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleMoveSelection
import com.dorsalio.deltaclient.gui.battle.update.battle.subscreen.BattleSwitchPokemonSelection
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_2561
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BattleGUITest {
    private val host = StandInHost.start()
    /**
     * Window height, used to place clicks in the action menu along the bottom of the screen.
     */
    private val h = StandInHost.WINDOW_HEIGHT

    /** A single battle of the player against a wild Pokémon, with one request pending. */
    private fun startBattle(forceSwitch: Boolean = false): SingleActionRequest {
        host.deliver(HandshakeResponsePacket(true))
        val own = Pokemon(UUID.randomUUID(), class_2561.method_43470("Pikachu"), 20, 20)
        val bench = Pokemon(UUID.randomUUID(), class_2561.method_43470("Eevee"), 20, 20)
        // Both Pokémon are in the party, so Eevee is offered in the switch selection.
        val player = ClientBattleActor("p1", class_2561.method_43470("Player"), host.client().field_1724.method_5667(), ActorType.PLAYER, mutableListOf(own, bench))
        val wild = ClientBattleActor("p2", class_2561.method_43470("Wild"), UUID.randomUUID(), ActorType.WILD)
        val battle = ClientBattle(UUID.randomUUID(), BattleFormat(BattleType("singles", 1)), ClientBattleSide(mutableListOf(player)), ClientBattleSide(mutableListOf(wild)))
        val active = ActiveClientBattlePokemon(player, ClientBattlePokemon(own.uuid, own.getDisplayName(), 20F, 20F))
        player.activePokemon.add(active)
        wild.activePokemon.add(ActiveClientBattlePokemon(wild, ClientBattlePokemon(UUID.randomUUID(), class_2561.method_43470("Rattata"), 5F, 10F)))
        // The request offers the single Thunderbolt move with 15 of 15 PP; forceSwitch decides
        // whether the screen starts in the switch selection.
        val request = SingleActionRequest(active, ShowdownMoveset(listOf(InBattleMove("thunderbolt", "Thunderbolt", 15, 15))), forceSwitch)
        battle.pendingActionRequests.add(request)
        // mustChoose starts true so the tests can see it turn false once the turn is sent.
        battle.mustChoose = true
        // Replaces any battle an earlier call left here, which lets a test start over without
        // closing the old one.
        CobblemonClient.battle = battle
        return request
    }

    /**
     * The cast fails when any other screen, or none, is open, so every use also asserts that
     * BattleGUI is still showing.
     */
    private fun screen() = host.client().field_1755 as BattleGUI

    @Test
    fun `the battle screen shows the actors and the action menu and moves between its selections`() {
        startBattle()
        host.client().method_1507(BattleGUI())
        // Actor names are read from the HUD drawn together with its overlay, not from the screen
        // alone.
        val hud = renderHudWithOverlay(host).mapNotNull { it.text() }
        assertTrue("Pikachu" in hud && "Rattata" in hud, hud.toString())
        assertInstanceOf(BattleGeneralActionSelection::class.java, screen().currentActionSelection)

        // The fight tile is at x 20, 80 px above the bottom; switch is at x 110 on the same row,
        // and bag is at x 20, 50 px above the bottom.
        screen().method_25402(20.0, h - 80.0, 0) // fight
        assertInstanceOf(BattleMoveSelection::class.java, screen().currentActionSelection)
        // The back tile is at x 12, 18 px above the bottom, and a render pass runs before the
        // selection is checked again.
        screen().method_25402(12.0, h - 18.0, 0) // back
        screen().method_25394(class_332(), 0, 0, 0F)
        assertInstanceOf(BattleGeneralActionSelection::class.java, screen().currentActionSelection)
        screen().method_25402(110.0, h - 80.0, 0) // switch
        assertInstanceOf(BattleSwitchPokemonSelection::class.java, screen().currentActionSelection)
        screen().method_25402(12.0, h - 18.0, 0)
        screen().method_25394(class_332(), 0, 0, 0F)
        screen().method_25402(20.0, h - 50.0, 0) // bag: the battle is minimised and the player told to throw a ball
        assertTrue(CobblemonClient.battle!!.minimised)
        CobblemonClient.battle = null
    }

    @Test
    fun `a chosen move or switch answers the request and sends the turn`() {
        val request = startBattle()
        host.client().method_1507(BattleGUI())
        screen().method_25402(20.0, h - 80.0, 0)
        // Once the move selection is open, the first move tile lies where the fight tile was, so
        // the same click picks Thunderbolt.
        screen().method_25402(20.0, h - 80.0, 0) // the first move tile
        assertEquals("thunderbolt", ((CobblemonNetwork.sentToServer.last() as BattleSelectActionsPacket).showdownActionResponses.single() as MoveActionResponse).moveName)
        // Sending the turn clears mustChoose.
        assertEquals(false, CobblemonClient.battle!!.mustChoose)

        // A fresh battle and request replace the first one, which is already answered.
        val again = startBattle()
        host.client().method_1507(BattleGUI())
        screen().method_25402(110.0, h - 80.0, 0)
        screen().method_25402(20.0, h - 110.0, 0) // the active Pokémon can't be switched in
        assertNull(again.response)
        // The tile at x 110 on that row is the bench Eevee; choosing it sends a switch as the
        // single response.
        screen().method_25402(110.0, h - 110.0, 0)
        assertInstanceOf(SwitchActionResponse::class.java, (CobblemonNetwork.sentToServer.last() as BattleSelectActionsPacket).showdownActionResponses.single())
        CobblemonClient.battle = null
    }

    @Test
    fun `a forced switch opens the switch selection, Escape minimises the battle and the screen leaves with it`() {
        startBattle(forceSwitch = true)
        host.client().method_1507(BattleGUI())
        // A forced switch skips the general menu.
        assertInstanceOf(BattleSwitchPokemonSelection::class.java, screen().currentActionSelection)
        host.key(256)
        assertTrue(CobblemonClient.battle!!.minimised)
        assertNull(host.client().field_1755)

        startBattle()
        host.client().method_1507(BattleGUI())
        // The battle is dropped while the screen is open; one call to method_25393 then leaves no
        // screen open.
        CobblemonClient.battle = null
        host.client().field_1755!!.method_25393()
        assertNull(host.client().field_1755)
    }
}
