package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * Battleship AI "morrigan".
 *
 *   - PLACEMENT: a random fleet placement.
 *   - TARGET: extend lines of unexplained hits at both ends; with no line,
 *     probe the neighbours of each hit.
 *   - HUNT: unfired cells on the parity of the smallest enemy ship still
 *     afloat, falling back to any unfired cell.
 */
class HexManiacMorriganBs : BsAi {
    override val id = "morrigan"

    override fun decide(view: BsView, rng: Random): BsAction {
        if (view.phase == BsGame.Phase.PLACEMENT) {
            return BsAction.PlaceFleet(BsFleet.randomPlacement(rng))
        }
        val fired = BooleanArray(100)
        // Marks cells already shot so they are never chosen again.
        for (s in view.myShots) fired[s.cell] = true

        val unsunk = BsAi.unexplainedHits(view)
        if (unsunk.isNotEmpty()) {
            val targets = targetShots(unsunk, fired)
            // When every candidate cell is already fired, the empty list falls through to hunting.
            if (targets.isNotEmpty()) return BsAction.Fire(targets.random(rng))
        }
        return BsAction.Fire(huntCells(view, fired).random(rng))
    }

    /** Slower while placing the fleet than while firing. */
    override fun thinkTimeMs(view: BsView, rng: Random): Long =
        if (view.phase == BsGame.Phase.PLACEMENT) rng.nextLong(1400, 2600) else rng.nextLong(600, 1400)

    /** Cells at both ends of any line of adjacent hits; with no line, the
     *  unfired neighbours of each hit. */
    private fun targetShots(unsunk: List<Int>, fired: BooleanArray): List<Int> {
        val unsinkSet = unsunk.toHashSet()
        val out = ArrayList<Int>()
        for (cell in unsunk) {
            val x = cell % 10
            val y = cell / 10
            // The x < 9 check stops cell + 1 from wrapping onto the next row, for example from 19
            // to 20.
            if (x < 9 && cell + 1 in unsinkSet) {
                var lo = cell
                // Walks left to the row's first hit in this run. The lo % 10 > 0 check keeps lo -
                // 1 in the same row.
                while (lo % 10 > 0 && lo - 1 in unsinkSet) lo -= 1
                var hi = cell + 1
                while (hi % 10 < 9 && hi + 1 in unsinkSet) hi += 1
                // Only unfired end cells are added. When both ends are already fired, this line
                // yields nothing.
                if (lo % 10 > 0 && !fired[lo - 1]) out.add(lo - 1)
                if (hi % 10 < 9 && !fired[hi + 1]) out.add(hi + 1)
            }
            if (y < 9 && cell + 10 in unsinkSet) {
                var lo = cell
                while (lo / 10 > 0 && lo - 10 in unsinkSet) lo -= 10
                var hi = cell + 10
                while (hi / 10 < 9 && hi + 10 in unsinkSet) hi += 10
                if (lo / 10 > 0 && !fired[lo - 10]) out.add(lo - 10)
                if (hi / 10 < 9 && !fired[hi + 10]) out.add(hi + 10)
            }
        }
        // Every hit in a line finds the same two ends, so duplicates are removed.
        if (out.isNotEmpty()) return out.distinct()
        // No line yet: fan out from isolated hits.
        val fan = ArrayList<Int>()
        for (cell in unsunk) {
            val x = cell % 10
            val y = cell / 10
            if (x > 0 && !fired[cell - 1]) fan.add(cell - 1)
            if (x < 9 && !fired[cell + 1]) fan.add(cell + 1)
            if (y > 0 && !fired[cell - 10]) fan.add(cell - 10)
            if (y < 9 && !fired[cell + 10]) fan.add(cell + 10)
        }
        return fan.distinct()
    }

    private fun huntCells(view: BsView, fired: BooleanArray): List<Int> {
        val smallest = BsAi.afloatEnemyLengths(view).min()
        val parity = (0 until 100).filter { c ->
            !fired[c] && (c % 10 + c / 10) % smallest == 0
        }
        // Falls back to any unfired cell once every parity cell has been fired.
        return parity.ifEmpty { (0 until 100).filterNot { fired[it] } }
    }
}
