package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * A pluggable battleship opponent. [decide] sees only the fog-respecting
 * [BsView]. The seat's own RNG is passed in.
 */
interface BsAi {
    val id: String

    fun decide(view: BsView, rng: Random): BsAction

    /** Think time before a move is submitted. */
    fun thinkTimeMs(view: BsView, rng: Random): Long =
        if (view.phase == BsGame.Phase.PLACEMENT) rng.nextLong(1200, 2400)
        else rng.nextLong(500, 1000)

    companion object {
        fun unshotCells(view: BsView): List<Int> {
            val shot = BooleanArray(100)
            for (s in view.myShots) shot[s.cell] = true
            // Returns cells in ascending order; empty once all 100 cells are shot.
            return (0 until 100).filterNot { shot[it] }
        }

        /** Hits not yet explained by a sunk ship = cells of still-live wounds. */
        fun unexplainedHits(view: BsView): List<Int> {
            val explained = HashSet<Int>()
            // Any hit on a sunk ship's cells is accounted for and no longer a target.
            for ((_, cells) in view.sunkEnemy) explained.addAll(cells)
            return view.myShots.filter { it.hit && it.cell !in explained }.map { it.cell }
        }

        /** Enemy lengths that are still afloat (not confirmed sunk). */
        fun afloatEnemyLengths(view: BsView): List<Int> {
            val sunk = HashSet<Int>()
            for ((shipId, _) in view.sunkEnemy) sunk.add(shipId)
            // Matched by ship id, so two ships of the same length are tracked separately.
            return BsFleet.FLEET.filter { it.id !in sunk }.map { it.length }
        }
    }
}
