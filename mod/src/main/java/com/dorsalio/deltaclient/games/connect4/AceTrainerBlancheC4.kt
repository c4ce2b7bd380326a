package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/**
 * Depth-limited negamax search with a positional evaluation (center control, open threats),
 * iteratively deepened under a node budget.
 */
class AceTrainerBlancheC4 : C4Ai {
    override val id = "blanche"

    // Bitboards live in longs: bit (col*7 + row) holds the piece at column col, row
    // (bottom = 0). Columns are 7 bits with one sentinel row.
    override fun decide(
        view: C4View,
        rng: Random,
    ): C4Action {
        var mine = 0L
        var theirs = 0L
        // Board cells are row-major (index = row * COLUMNS + col), remapped here into the
        // column-major bitboard layout.
        for (i in 0 until C4Game.CELLS) {
            val s = view.board[i]
            // Negative entries mark empty cells.
            if (s < 0) continue
            val col = i % C4Game.COLUMNS
            val row = i / C4Game.COLUMNS
            val bit = 1L shl pos(col, row)
            if (s == view.seat) mine = mine or bit else theirs = theirs or bit
        }
        // Copied because the search writes trial heights into this array and restores them
        // afterwards.
        val heights = IntArray(C4Game.COLUMNS) { view.heights[it] }

        val search = Search(heights)
        // Seeds every open column with score 0 so a choice exists even if depth 1 runs out of
        // budget.
        var scores = (0 until C4Game.COLUMNS).filter { heights[it] < C4Game.ROWS }.map { it to 0 }
        deepen@ for (depth in 1..DEPTH_CAP) {
            val pass = ArrayList<Pair<Int, Int>>()
            for (col in ORDER) {
                val row = heights[col]
                if (row >= C4Game.ROWS) continue
                val myAfter = mine or (1L shl pos(col, row))
                val value =
                    when {
                        // Immediate wins score WIN_SCORE - 1, matching ply 1 in the search's
                        // quickest-win scale.
                        wins(myAfter) -> WIN_SCORE - 1
                        (myAfter or theirs) == FULL -> 0
                        depth <= 1 -> evaluate(myAfter, theirs)
                        else -> {
                            heights[col] = row + 1
                            // Starts at ply 2 since the root drop was ply 1; scores are negated
                            // because negamax reports the opponent's side.
                            val v = search.negamax(theirs, myAfter, depth - 1, -INF, INF, 2)
                            heights[col] = row
                            if (v == null) break@deepen // budget spent: keep the last finished pass
                            -v
                        }
                    }
                pass.add(col to value)
            }
            // Only a fully finished pass replaces the scores, so a partial pass never mixes
            // depths.
            scores = pass
        }
        val best = scores.maxOf { it.second }
        val choice = scores.filter { it.second == best }
        // Ties are broken at random so equal moves vary between games.
        return C4Action.Drop(if (choice.size == 1) choice[0].first else choice.map { it.first }.random(rng))
    }

    override fun thinkTimeMs(
        view: C4View,
        rng: Random,
    ): Long {
        // Think a touch longer in the mid-game.
        val forcing = view.turnCount in 6..30
        return rng.nextLong(700L, 1600L) + if (forcing) 500L else 0L
    }

    private class Search(private val heights: IntArray) {
        /**
         * Counts nodes across every deepening pass; the budget is shared, not reset per depth.
         */
        private var nodes = 0

        /** @return the side-to-move score of the subtree, or null once the node budget is spent. */
        fun negamax(
            me: Long,
            them: Long,
            depth: Int,
            alphaIn: Int,
            beta: Int,
            ply: Int,
        ): Int? {
            var alpha = alphaIn
            var anyMove = false
            for (col in ORDER) {
                val row = heights[col]
                if (row >= C4Game.ROWS) continue
                anyMove = true
                // Counts before expanding, so at most NODE_BUDGET moves are examined in total.
                if (nodes++ >= NODE_BUDGET) return null
                val myAfter = me or (1L shl pos(col, row))
                val value =
                    when {
                        wins(myAfter) -> WIN_SCORE - ply // prefer the quickest win
                        (myAfter or them) == FULL -> 0
                        depth <= 1 -> evaluate(myAfter, them)
                        else -> {
                            heights[col] = row + 1
                            val v = negamax(them, myAfter, depth - 1, -beta, -alpha, ply + 1)
                            heights[col] = row
                            if (v == null) return null
                            -v
                        }
                    }
                if (value > alpha) alpha = value
                if (alpha >= beta) return alpha // pruned: the opponent refutes earlier
            }
            // No legal move means a full board, scored as a draw.
            return if (anyMove) alpha else 0
        }
    }

    private companion object {
        const val NODE_BUDGET = 40_000
        const val DEPTH_CAP = 10
        const val WIN_SCORE = 1_000_000
        const val INF = 2_000_000
        /**
         * Seven bits per column: six rows plus one always-empty sentinel bit that stops line
         * shifts wrapping into the next column.
         */
        const val STRIPE = 7 // bit 7*col+row

        // Center-out: trying likelier good moves first lets alpha-beta prune more.
        val ORDER = intArrayOf(3, 2, 4, 1, 5, 0, 6)

        // Shifts along the horizontal and the two diagonal lines; vertical is handled separately.
        val LINE_SHIFTS = intArrayOf(STRIPE - 1, STRIPE, STRIPE + 1)

        // Every real cell, bit 7*col..7*col+5 per column.
        val FULL = columnMask(0b111111L)

        // Valuable squares: the whole center column.
        val CENTER = 0b111111L shl pos(3, 0)

        // Row-parity masks: rows 0, 2, 4 and rows 1, 3, 5 of every column.
        val ODD_ROWS = columnMask(0b010101L)
        /**
         * Read as masks, ODD_ROWS covers rows 0, 2, 4 and EVEN_ROWS rows 1, 3, 5; the names do not
         * match those rows.
         */
        val EVEN_ROWS = columnMask(0b101010L)

        fun pos(
            col: Int,
            row: Int,
        ): Int = col * STRIPE + row

        /**
         * Repeats the per-column pattern in every column, e.g. 0b111111 gives every playable cell.
         */
        fun columnMask(perColumn: Long): Long {
            var mask = 0L
            for (c in 0 until C4Game.COLUMNS) mask = mask or (perColumn shl (c * STRIPE))
            return mask
        }

        /**
         * Each term checks four in a row along one shift: 1 vertical, 7 horizontal, 6 and 8 the
         * two diagonals.
         */
        fun wins(bb: Long): Boolean =
            ((bb and (bb shr 1)) and ((bb and (bb shr 1)) shr 2)) != 0L ||
                ((bb and (bb shr STRIPE)) and ((bb and (bb shr STRIPE)) shr (2 * STRIPE))) != 0L ||
                ((bb and (bb shr (STRIPE - 1))) and ((bb and (bb shr (STRIPE - 1))) shr (2 * (STRIPE - 1)))) != 0L ||
                ((bb and (bb shr (STRIPE + 1))) and ((bb and (bb shr (STRIPE + 1))) shr (2 * (STRIPE + 1)))) != 0L

        /** Empty cells that would complete four in a row for whoever owns [bb]. */
        fun threats(
            bb: Long,
            filled: Long,
        ): Long {
            // Vertical threat: the three cells directly below are owned.
            var r = (bb shl 1) and (bb shl 2) and (bb shl 3)
            for (d in LINE_SHIFTS) {
                // pieces one and two steps back, plus the third back or one ahead
                val in1 = (bb shl d) and (bb shl (2 * d))
                r = r or (in1 and (bb shl (3 * d)))
                r = r or (in1 and (bb shr d))
                // pieces one and two steps ahead, plus the third ahead or one back
                val p = (bb shr d) and (bb shr (2 * d))
                r = r or (p and (bb shr (3 * d)))
                r = r or (p and (bb shl d))
            }
            // Drops sentinel bits, bits past the board, and occupied cells.
            return r and FULL and filled.inv()
        }

        fun evaluate(
            me: Long,
            them: Long,
        ): Int {
            val filled = me or them
            val myThreats = threats(me, filled)
            val theirThreats = threats(them, filled)
            // Center pieces count 4 each, threats 30 each, and parity-matched threats 18 more.
            var score = 4 * (java.lang.Long.bitCount(me and CENTER) - java.lang.Long.bitCount(them and CENTER))
            score += 30 * (java.lang.Long.bitCount(myThreats) - java.lang.Long.bitCount(theirThreats))
            // Threats on the rows matching each side's move parity count extra.
            val meFirstMover = java.lang.Long.bitCount(filled) % 2 == 1
            val myKeyRows = if (meFirstMover) ODD_ROWS else EVEN_ROWS
            val theirKeyRows = if (meFirstMover) EVEN_ROWS else ODD_ROWS
            score += 18 * (java.lang.Long.bitCount(myThreats and myKeyRows) - java.lang.Long.bitCount(theirThreats and theirKeyRows))
            return score
        }
    }
}
