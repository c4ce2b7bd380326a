package com.dorsalio.deltaclient.games.uno

/**
 * The actions a seat can take, as a sealed hierarchy so the rules engine can be exhaustive over
 * them. A seat controller produces one; the engine either applies it or refuses.
 */
sealed interface UnoAction {
    /** Play the card [cardId]. [chosenColor] and [targetSeat] are null when the card doesn't
     *  need them. */
    data class PlayCard(
        val cardId: Int,
        val chosenColor: UnoColor? = null,
        val targetSeat: Int? = null,
    ) : UnoAction

    /** Draw a card. */
    data object DrawCard : UnoAction

    /** Take the pending penalty. */
    data object AcceptPenalty : UnoAction
}
