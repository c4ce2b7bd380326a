/*
 * Checks UnoGame's rules through its per-seat views. A two-seat game must deal seven cards each
 * and refuse unmatched and out-of-turn cards, and wild and draw cards need a colour and a target.
 * In a four-seat round played by AI controllers, every action they submit must be accepted. Fixed
 * seeds fix the deals, which the first test relies on to find a card that matches nothing.
 */
package com.dorsalio.deltaclient.games.uno

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.random.Random

class UnoRulesTest {
    @Test
    fun `a local game deals seven each and refuses a card that matches nothing`() {
        val game = UnoGame(2, 3L)
        // game.view(0) is used only to learn whose turn it is.
        val view = game.view(game.view(0).currentSeat)
        assertEquals(listOf(7, 7), view.handCounts)
        // With the seed fixed, first throws if no card in the hand fails UnoCard.matches.
        val wrong = view.hand.first { !UnoCard.matches(it, view.activeColor, view.topCard) }
        assertFalse(game.submit(view.seat, UnoAction.PlayCard(wrong.id)), "a wrong-colour card is refused")
        val other = 1 - view.seat
        assertFalse(game.submit(other, UnoAction.PlayCard(game.view(other).hand.first().id)), "out of turn")
        val right = view.playableCards().first()
        // A wild card carries a chosen colour, here RED; other cards carry null.
        val color = if (right.kind.isWild) UnoColor.RED else null
        // A draw card without a target seat is refused; the same card is then played with the
        // other seat as target.
        if (right.kind.isDrawKind) assertFalse(game.submit(view.seat, UnoAction.PlayCard(right.id, color)), "a draw card needs a target")
        assertTrue(game.submit(view.seat, UnoAction.PlayCard(right.id, color, if (right.kind.isDrawKind) other else null)))
        // The other seat sees this hand at 6: seven dealt, one played.
        assertEquals(6, game.view(other).handCounts[view.seat])
    }

    @Test
    fun `AI trainers at a four-seat table only play what the game accepts until one empties its hand`() {
        val game = UnoGame(4, 21L)
        // ROSTER[it % 3] gives seats 0 and 3 the same trainer.
        val ais = (0 until 4).map { AiController(it, UnoTrainers.ROSTER[it % 3].makeAi(), Random(it), false) }
        var moves = 0
        while (game.phase != UnoGame.Phase.ROUND_OVER && moves++ < 2000) {
            val seat = game.view(0).currentSeat
            // A null action skips this pass but still counts toward the 2000 cap, since moves is
            // bumped in the loop condition.
            val action = ais[seat].update(game.view(seat), 0L) ?: continue
            assertTrue(game.submit(seat, action), "refused $action in ${game.phase}")
            game.checkInvariants()
        }
        assertTrue(game.winner >= 0)
        assertEquals(0, game.view(game.winner).hand.size)
    }
}
