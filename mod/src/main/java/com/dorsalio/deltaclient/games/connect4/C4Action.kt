package com.dorsalio.deltaclient.games.connect4

/** An action a Connect 4 seat submits against its own view. */
sealed interface C4Action {
    /**
     * Carries only the column; the landing row follows from that column's height.
     */
    data class Drop(val column: Int) : C4Action
}
