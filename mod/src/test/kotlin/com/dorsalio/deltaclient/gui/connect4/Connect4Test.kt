/*
 * Covers Connect 4 in three ways. An online Connect4Screen is fed by match packets and answers
 * with a C4ActionPacket. A C4Game is checked for a vertical win, and two C4AiController seats play
 * a C4Game to the end. The game tests call submit with a seat and an action, then read
 * currentSeat, winner, winCells, phase and drawn to follow the round.
 */
package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.games.connect4.C4Action
import com.dorsalio.deltaclient.games.connect4.C4AiController
import com.dorsalio.deltaclient.games.connect4.C4Bots
import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.games.connect4.C4Game
import com.dorsalio.deltaclient.network.connect4.C4ActionPacket
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchEndPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID
import kotlin.random.Random

class Connect4Test {
    @Test
    fun `an online table follows the server and sends the dropped column`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        val id = UUID.randomUUID()
        val roster = listOf(UnoRosterEntry("Player", UUID.randomUUID(), null, false), UnoRosterEntry("Rival", UUID.randomUUID(), null, false))
        host.deliver(C4MatchStartPacket(id, 0, 2, 30_000, roster))
        assertTrue(host.client().field_1755 is Connect4Screen)
        // The batch starts the round and hands the turn to seat 0, with decision serial 1.
        host.deliver(C4EventBatchPacket(id, 0, listOf(C4Event.RoundStarted(0, 2), C4Event.TurnBegan(0)), 1))

        val deadline = System.currentTimeMillis() + 5_000
        // Presses the '4' key each round until an action packet goes out or 5 s pass.
        while (host.sent().none { it is C4ActionPacket } && System.currentTimeMillis() < deadline) {
            host.renderScreen()
            host.key('4'.code)
            Thread.sleep(20)
        }
        val action = host.sent().filterIsInstance<C4ActionPacket>().single()
        // Key '4' drops into column index 3, so columns are counted from zero here.
        assertEquals(C4Action.Drop(3), action.action)
        assertEquals(id, action.matchId)

        host.deliver(C4MatchEndPacket(id, UnoMatchEndReason.PLAYER_LEFT, 0))
        // After the end packet, the screen must draw this exact line of text.
        assertTrue(host.renderScreen().any { it.text == "\u1d0f\u1d18\u1d18\u1d0f\u0274\u1d07\u0274\u1d1b \u029f\u1d07\ua730\u1d1b" })
        host.client().method_1507(null)
    }

    @Test
    fun `a vertical four wins on the drop that completes it`() {
        val game = C4Game(7L)
        val first = game.currentSeat
        // The seats alternate between columns 0 and 1, which leaves three discs of the first seat
        // in column 0.
        for (col in listOf(0, 1, 0, 1, 0, 1)) assertTrue(game.submit(game.currentSeat, C4Action.Drop(col)))
        assertTrue(game.submit(first, C4Action.Drop(0)))
        assertEquals(first, game.winner)
        // Cells of column 0 step by 7, so the index grows by 7 per row.
        assertEquals(listOf(0, 7, 14, 21), game.winCells)
        // The other seat's drop is refused once the round is over.
        assertTrue(!game.submit(1 - first, C4Action.Drop(2)), "no drop after the round is over")
    }

    @Test
    fun `AI seats only make legal drops and play to a result`() {
        val game = C4Game(11L)
        val ais = listOf(C4AiController(0, C4Bots.byId("blanche")!!(), Random(1), false), C4AiController(1, C4Bots.byId("joey")!!(), Random(2), false))
        var moves = 0
        // The 42-move cap stops the loop if the round never ends, and checkInvariants runs after
        // every accepted move.
        while (game.phase != C4Game.Phase.ROUND_OVER && moves < 42) {
            val seat = game.currentSeat
            // Each AI is asked only on its own seat's turn and gets that seat's view; a null
            // action fails the test.
            val action = ais[seat].update(game.view(seat), 0L)!!
            assertTrue(game.submit(seat, action), "illegal $action")
            game.checkInvariants()
            moves++
        }
        assertTrue(game.winner >= 0 || game.drawn)
    }
}
