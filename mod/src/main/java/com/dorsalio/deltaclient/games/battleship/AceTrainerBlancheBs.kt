package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * Ace Trainer Blanche — the strategist, using a probability-density search.
 *
 * Every legal placement of each *afloat* enemy ship length adds density
 * to the still-unshot cells it would cover; placements that cover
 * unexplained wounds weigh far more. Her own fleet is the random legal
 * arrangement with the fewest touches between different ships.
 */
class AceTrainerBlancheBs : BsAi {
    override val id: String = "blanche"

    override fun decide(view: BsView, rng: Random): BsAction {
        if (view.phase == BsGame.Phase.PLACEMENT)
            return BsAction.PlaceFleet(spreadPlacement(rng))

        // Boards are 10x10, indexed row*10+col, so every per-cell array has 100 slots.
        val shot = BooleanArray(100)
        val knownMiss = BooleanArray(100)
        for (s in view.myShots) {
            shot[s.cell] = true
            if (!s.hit) knownMiss[s.cell] = true
        }
        // Misses and cells of sunk ships cannot hold an afloat ship, so placements through them
        // are illegal.
        val blocked = BooleanArray(100) { knownMiss[it] }
        for ((_, cells) in view.sunkEnemy) for (c in cells) blocked[c] = true
        val targets = BsAi.unexplainedHits(view).toHashSet()

        // Every legal placement of each afloat enemy length adds density;
        // a placement covering unexplained wounds weighs 30 per wound.
        val density = FloatArray(100)
        val lengths = BsAi.afloatEnemyLengths(view)
        for (len in lengths) {
            for (horiz in booleanArrayOf(true, false)) {
                // A horizontal ship of length 4 can start at columns 0..6, so no placement wraps
                // into the next row.
                val maxStart = if (horiz) 10 - len else 9
                val rowMax = if (horiz) 9 else 10 - len
                val stride = if (horiz) 1 else 10
                for (row in 0..rowMax) for (col in 0..maxStart) {
                    val start = col + row * 10
                    var legal = true
                    var wounds = 0
                    for (k in 0 until len) {
                        val c = start + k * stride
                        if (blocked[c]) { legal = false; break }
                        if (c in targets) wounds++
                    }
                    if (!legal) continue
                    // A placement covering two wounds weighs 60 against 1 for an empty one, so
                    // live wounds dominate the search.
                    val w = if (wounds > 0) 30f * wounds else 1f
                    for (k in 0 until len) {
                        val c = start + k * stride
                        // Already shot cells still block nothing but never gain density, so they
                        // are never chosen.
                        if (!shot[c]) density[c] += w
                    }
                }
            }
        }

        var best = -1
        var bestScore = 0f
        for (c in 0 until 100) {
            // Cells with zero density are skipped; if no cell scores, the fallback fires at a
            // random unshot cell.
            if (shot[c] || density[c] <= 0f) continue
            // Jitter below 0.01 only breaks ties between equal densities, never outranks a real
            // difference.
            val jitter = rng.nextFloat() * 0.01f
            val w = density[c] + jitter
            if (w > bestScore) { bestScore = w; best = c }
        }
        if (best < 0) best = BsAi.unshotCells(view).random(rng)
        return BsAction.Fire(best)
    }

    /** Best of five random legal fleets by the fewest touches between different ships. */
    private fun spreadPlacement(rng: Random): List<BsPlacement> {
        var best: List<BsPlacement>? = null
        var bestScore = Int.MAX_VALUE
        repeat(5) {
            val fleet = BsFleet.randomPlacement(rng)
            val grid = IntArray(100) { -1 }
            // Each cell holds the ship id covering it, or -1 when empty.
            for (p in fleet) for (c in BsFleet.cells(p)) grid[c.toInt()] = p.shipId
            // Count orthogonal touches between different ships.
            var touches = 0
            for (c in 0 until 100) {
                if (grid[c] < 0) continue
                // Only right and down neighbours are checked, so each touching pair is counted
                // once.
                if (c % 10 < 9 && grid[c + 1] >= 0 && grid[c + 1] != grid[c]) touches++
                if (c / 10 < 9 && grid[c + 10] >= 0 && grid[c + 10] != grid[c]) touches++
            }
            if (touches < bestScore) { bestScore = touches; best = fleet }
        }
        // Five rounds always run and the first score beats Int.MAX_VALUE, so best is set.
        return best!!
    }

    override fun thinkTimeMs(view: BsView, rng: Random): Long =
        if (view.phase == BsGame.Phase.PLACEMENT) rng.nextLong(1800, 3000)
        else rng.nextLong(800, 1600)
}
