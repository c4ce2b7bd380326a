package com.dorsalio.deltaclient.games.uno

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UnoRulesTest {
    @Test
    fun `a local game deals seven each and refuses a card that matches nothing`() {
        val game = UnoGame(2, 3L)
        val view = game.view(game.view(0).currentSeat)
        assertEquals(listOf(7, 7), view.handCounts)
        val wrong = view.hand.first { !UnoCard.matches(it, view.activeColor, view.topCard) }
        assertFalse(game.submit(view.seat, UnoAction.PlayCard(wrong.id)), "a wrong-colour card is refused")
        val other = 1 - view.seat
        assertFalse(game.submit(other, UnoAction.PlayCard(game.view(other).hand.first().id)), "out of turn")
        val right = view.playableCards().first()
        val color = if (right.kind.isWild) UnoColor.RED else null
        if (right.kind.isDrawKind) assertFalse(game.submit(view.seat, UnoAction.PlayCard(right.id, color)), "a draw card needs a target")
        assertTrue(game.submit(view.seat, UnoAction.PlayCard(right.id, color, if (right.kind.isDrawKind) other else null)))
        assertEquals(6, game.view(other).handCounts[view.seat])
    }
}
