package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/**
 * Connect 4 AI "morrigan". Priorities, in order:
 *  1. win this move if possible;
 *  2. block their win if no win of mine exists;
 *  3. avoid a drop that leaves them a four in the cell above it
 *     ([C4Ai.makesFour] checks exactly that);
 *  4. otherwise a center-weighted random column.
 *
 * Thinking time is 600–1500ms.
 *
 * [rng] picks among equally-good moves so repeat games vary.
 */
class HexManiacMorriganC4 : C4Ai {
    override val id = "morrigan"

    /**
     * Upper bound is exclusive, so the wait is 600 to 1499 ms.
     */
    override fun thinkTimeMs(view: C4View, rng: Random): Long = rng.nextLong(600, 1_500)

    override fun decide(view: C4View, rng: Random): C4Action {
        val me = view.seat
        // Assumes two seats numbered 0 and 1.
        val foe = 1 - me
        // 1. Win now.
        C4Ai.winningColumns(view, me).randomOrNull(rng)?.let { return C4Action.Drop(it) }
        // 2. Block their win.
        C4Ai.winningColumns(view, foe).randomOrNull(rng)?.let { return C4Action.Drop(it) }
        // 3/4. Legal drops, minus gifts (columns whose drop leaves THEM a four),
        //      sampled center-weighted.
        val open = (0 until 7).filter { view.heights[it] < 6 }
        // A drop at height h fills row h, so the opponent's next piece in that column would land
        // at h + 1.
        val legal = open.filter { col ->
            val rowAfter = view.heights[col] + 1
            // If the drop fills the top row, nothing can land above it, so the column is never a
            // gift.
            rowAfter >= 6 || !C4Ai.makesFour(view.board, foe, col, rowAfter)
        }
        val pool = legal.ifEmpty { open } // no safe move: fall back to any open column
        val total = pool.sumOf { CENTER_WEIGHTS[it] }
        // Example: with pool 2, 3, 4 the weights are 3, 4, 3, so total is 10 and rolls 0-2 pick
        // column 2, 3-6 column 3, 7-9 column 4.
        var roll = rng.nextInt(total)
        for (col in pool) {
            roll -= CENTER_WEIGHTS[col]
            if (roll < 0) return C4Action.Drop(col)
        }
        // Unreachable while every weight is positive, since the rolls always go below zero by the
        // last column.
        return C4Action.Drop(pool.last())
    }

    private companion object {
        /** Weight by column position — col 3 center … col 0/6 edge. */
        val CENTER_WEIGHTS = intArrayOf(1, 2, 3, 4, 3, 2, 1)
    }
}
