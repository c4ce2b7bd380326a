package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/** A Connect 4 opponent: given a seat's own view, decide one drop. */
interface C4Ai {
    val id: String

    /** A legal drop for `view.seat` on the current board. Only called when it's our turn. */
    fun decide(
        view: C4View,
        rng: Random,
    ): C4Action

    /**
     * By default the delay is 500 to 999 ms, since the upper bound is exclusive.
     */
    fun thinkTimeMs(
        view: C4View,
        rng: Random,
    ): Long = rng.nextLong(500L, 1000L)

    companion object {
        /** Columns that complete four in a row for [seat] on the current board. */
        fun winningColumns(
            view: C4View,
            seat: Int,
        ): List<Int> =
            (0 until C4Game.COLUMNS).filter { col ->
                view.heights[col] < C4Game.ROWS && makesFour(view.board, seat, col, view.heights[col])
            }

        // Checks as if seat's piece stood at (col, row); that cell itself is not read, so it may
        // be empty.
        fun makesFour(
            board: List<Int>,
            seat: Int,
            col: Int,
            row: Int,
        ): Boolean =
            C4Game.WIN_DIRECTIONS.any { (dc, dr) ->
                1 + runLength(board, seat, col, row, dc, dr) + runLength(board, seat, col, row, -dc, -dr) >= 4
            }

        private fun runLength(
            board: List<Int>,
            seat: Int,
            col: Int,
            row: Int,
            dc: Int,
            dr: Int,
        ): Int {
            var n = 0
            var c = col + dc
            var r = row + dr
            // Stops at the board edge or at the first cell not owned by seat.
            while (c in 0 until C4Game.COLUMNS && r in 0 until C4Game.ROWS && board[C4Game.cellIndex(c, r)] == seat) {
                n++
                c += dc
                r += dr
            }
            return n
        }
    }
}
