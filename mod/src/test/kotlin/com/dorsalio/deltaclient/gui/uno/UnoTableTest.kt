/*
 * Plays one turn of an online Uno match from end to end. A local UnoGame acts as the server's
 * game, and its events, redacted for seat 0, are delivered to UnoScreen. The test then presses
 * keys until the screen sends an action, which the same game must accept as legal. A PLAYER_LEFT
 * end packet must then show its notice on screen.
 */
package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoGame
import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.network.uno.UnoActionPacket
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import java.util.UUID

class UnoTableTest {
    @Test
    fun `an online table follows the server's deal and sends the card played`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        val id = UUID.randomUUID()
        // The server's side: a game whose first turn is seat 0, its events redacted for this client.
        val game = (1L..100L).map { UnoGame(2, it) }.first { it.view(0).isMyTurn }
        val roster = listOf(UnoRosterEntry("Player", UUID.randomUUID(), null, false), UnoRosterEntry("Rival", UUID.randomUUID(), null, false))
        // This client takes seat 0 of 2, the same seat the events are redacted for.
        host.deliver(UnoMatchStartPacket(id, 0, 2, UnoRules(), 1L, 30_000, roster))
        assertTrue(host.client().field_1755 is UnoScreen)
        // drainEvents empties the game's event queue. decisionSerial goes with the batch and must
        // come back unchanged in the action.
        host.deliver(UnoEventBatchPacket(id, 0, game.drainEvents().map { it.redactFor(0) }, game.decisionSerial))

        // Retries input every 20 ms: it renders the screen, then presses right, enter and 1, until
        // an action is sent or 10 s pass. single() then fails if no action or more than one action
        // was sent.
        val deadline = System.currentTimeMillis() + 10_000
        while (host.sent().none { it is UnoActionPacket } && System.currentTimeMillis() < deadline) {
            host.renderScreen()
            for (key in listOf(GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_1)) host.key(key)
            Thread.sleep(20)
        }
        val action = host.sent().filterIsInstance<UnoActionPacket>().single()
        assertEquals(id, action.matchId)
        assertEquals(game.decisionSerial, action.decisionSerial)
        // submit returning true shows that the card chosen is legal for seat 0 in the server's own
        // game.
        assertTrue(game.submit(0, action.action), "the server accepts the card sent: ${action.action}")

        host.deliver(UnoMatchEndPacket(id, UnoMatchEndReason.PLAYER_LEFT, 0))
        assertTrue(host.renderScreen().any { it.text == "\u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b\u0455 \u029f\u1d07\ua730\u1d1b" })
        host.client().method_1507(null)
    }
}
