package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/** The fleet roster on a 10x10 grid; [BsShip.id] matches the ship's index in [FLEET]. */
object BsFleet {

    val FLEET: List<BsShip> = listOf(
        BsShip(0, "Wailord",   "wailord",   5),
        BsShip(1, "Gyarados",  "gyarados",  4),
        BsShip(2, "Lapras",    "lapras",    3),
        BsShip(3, "Sharpedo",  "sharpedo",  3),
        BsShip(4, "Magikarp",  "magikarp",  2),
    )

    val TOTAL_CELLS: Int = FLEET.sumOf { it.length }

    /**
     * Throws for an id outside 0..4; callers needing a boolean must check ids first, as validFleet
     * does.
     */
    fun ship(id: Int): BsShip = FLEET[id]

    /** Grid cell ids a [placement] occupies, in order from its root cell outward. */
    fun cells(placement: BsPlacement): List<Int> {
        val shipLen = ship(placement.shipId).length
        val dx = if (placement.horizontal) 1 else 0
        val dy = if (placement.horizontal) 0 else 1
        // Cell id is x + y * 10; a vertical ship at (2, 3) with length 3 gives 32, 42, 52.
        return (0 until shipLen).map { step ->
            (placement.x + dx * step) + (placement.y + dy * step) * 10
        }
    }

    /** True iff [placement] fits fully on the grid. */
    fun inBounds(placement: BsPlacement): Boolean {
        if (placement.x < 0 || placement.y < 0) return false
        val shipLen = ship(placement.shipId).length
        return if (placement.horizontal)
            placement.x + shipLen <= 10 && placement.y < 10
        else
            placement.y + shipLen <= 10 && placement.x < 10
    }

    /** True iff [placements] is a complete valid fleet: exactly one placement per
     *  [FLEET] ship id, every placement in bounds, no two placements overlapping a cell. */
    fun validFleet(placements: List<BsPlacement>): Boolean {
        // Comparing sorted ids with the roster rejects missing, extra and duplicate ships in one
        // check, since FLEET ids run 0..4 in order.
        if (placements.map { it.shipId }.sorted() != FLEET.map { it.id }) return false
        if (!placements.all { inBounds(it) }) return false
        val occupied = placements.flatMap { cells(it) }
        // Two placements share a cell exactly when the flattened cell list has duplicates, so the
        // set shrinks; for the standard fleet both sizes must be 17.
        return occupied.size == occupied.toSet().size
    }

    /** Random legal placement of the whole fleet, rejection-sampled: each ship gets up to
     *  200 tries, and if one can't be placed the whole layout starts over. */
    fun randomPlacement(rng: Random): List<BsPlacement> {
        while (true) {
            // Fresh occupancy per restart, so cells from an abandoned layout never block the next
            // one.
            val taken = BooleanArray(100)
            val out = ArrayList<BsPlacement>(FLEET.size)
            var ok = true
            for (ship in FLEET) {
                var placed = false
                for (attempt in 0 until 200) {
                    val horizontal = rng.nextBoolean()
                    // Bounds are chosen so every candidate is in bounds; a length-5 horizontal
                    // ship gets x in 0..5, so only overlap can reject it.
                    val x = rng.nextInt(if (horizontal) 10 - ship.length + 1 else 10)
                    val y = rng.nextInt(if (horizontal) 10 else 10 - ship.length + 1)
                    val candidate = BsPlacement(ship.id, x, y, horizontal)
                    val cells = cells(candidate)
                    if (cells.any { taken[it] }) continue
                    cells.forEach { taken[it] = true }
                    out.add(candidate)
                    placed = true
                    break
                }
                if (!placed) { ok = false; break }
            }
            if (ok) return out
        }
    }
}
