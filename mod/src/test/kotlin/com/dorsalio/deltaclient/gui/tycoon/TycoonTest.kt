/*
 * Checks TycoonGame's rules. Three AI controllers play up to 300 iterations, and every action they
 * choose must be accepted. Each purchase must set the owner and take the board price from cash,
 * and checkInvariants runs after every submit. A second test refuses to trade a deed while its
 * colour group has a house.
 */
package com.dorsalio.deltaclient.gui.tycoon

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.random.Random

class TycoonTest {
    @Test
    fun `AI trainers only make moves the game accepts, and buying pays the price`() {
        val game = TycoonGame(3, 5L)
        // Each AI's Random is seeded with its seat, so the game runs the same way every time.
        val ais = (0 until 3).map { TycoonAiController(it, TycoonTrainers.ROSTER[it].makeAi(), Random(it), false) }
        var bought = 0
        repeat(300) {
            if (game.phase == TycoonGame.Phase.GAME_OVER) return@repeat
            val seat = game.awaitedSeat
            // A null action skips this iteration without submitting anything.
            val action = ais[seat].update(game, 0L) ?: return@repeat
            val cashBefore = game.players[seat].cash
            // Read before submit, since the space being bought is the one pending when Buy is
            // sent.
            val space = game.pendingPurchase
            assertTrue(game.submit(seat, action), "refused $action in ${game.phase}")
            if (action == TycoonAction.Buy) {
                bought++
                assertEquals(seat, game.owner[space])
                // For example, a price of 60 must drop cash from 1500 to 1440.
                assertEquals(cashBefore - TycoonBoard.space(space).price, game.players[seat].cash)
            }
            game.checkInvariants()
        }
        assertTrue(bought > 0)
        assertTrue(game.players.any { it.position != 0 })
    }

    @Test
    fun `a deed cannot be traded away while its colour group carries a house`() {
        val game = TycoonGame(2, 5L)
        val seat = game.currentSeat
        // Giving this seat spaces 1 and 3 lets Build(1) pass, so this test relies on those two
        // spaces forming a group.
        game.owner[1] = seat
        game.owner[3] = seat
        assertTrue(game.submit(seat, TycoonAction.Build(1)))
        // With two seats, 1 - seat is the other player. Giving away deed 3 is refused because the
        // group now has a house.
        assertFalse(game.submit(seat, TycoonAction.ProposeTrade(TradeOffer(seat, 1 - seat, giveProperties = listOf(3)))))
    }
}
