/*
 * Plays a seeded two-seat BsGame in which an overlapping placement and a repeated shot must be
 * refused. Two BsAiController seats then play until the round ends, and game.checkInvariants runs
 * after every accepted move.
 */
package com.dorsalio.deltaclient.games.battleship

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.random.Random

class BsRulesTest {
    @Test
    fun `overlapping fleets and repeated shots are refused, and AI seats play legally until a fleet is sunk`() {
        val game = BsGame(2, 9L)
        // Moving every ship of a random fleet to (0, 0) stacks them, so the placement is refused.
        assertFalse(game.submit(0, BsAction.PlaceFleet(BsFleet.randomPlacement(Random(1)).map { it.copy(x = 0, y = 0) })))
        // Each seat gets a bot from BsBots.byId and a Random seeded with its seat number, so runs
        // repeat.
        val ais = listOf("blanche", "joey").mapIndexed { seat, id -> BsAiController(seat, BsBots.byId(id)!!(), Random(seat), false) }
        for (ai in ais) assertTrue(game.submit(ai.seat, ai.update(game.view(ai.seat), 0L)!!))
        val first = game.currentSeat
        assertTrue(game.submit(first, BsAction.Fire(0)))
        // The other seat's shot at cell 0 is accepted too, so the refusal below is about one seat
        // firing at the same cell twice.
        assertTrue(game.submit(1 - first, BsAction.Fire(0)))
        assertFalse(game.submit(first, BsAction.Fire(0)), "a cell is shot once")
        assertEquals(first, game.currentSeat, "a refused shot keeps the turn")
        var moves = 0
        // Capped at 200 moves; if the cap ends the loop first, the winner checks after it fail.
        while (game.phase != BsGame.Phase.ROUND_OVER && moves++ < 200) {
            val ai = ais[game.currentSeat]
            val action = ai.update(game.view(ai.seat), 0L)!!
            assertTrue(game.submit(ai.seat, action), "illegal $action")
            game.checkInvariants()
        }
        assertTrue(game.winner >= 0)
        assertEquals(0, game.shipsAfloat(1 - game.winner))
        // Cell 99 is refused once the round is over.
        assertFalse(game.submit(1 - game.winner, BsAction.Fire(99)), "nothing is played after the round")
    }
}
