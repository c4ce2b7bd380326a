package com.dorsalio.deltaclient.games.battleship

import kotlin.random.Random

/**
 * The engine. Two seats, mutable, seeded: `submit → checkInvariants` is the whole API.
 *
 * Seed use: the seed is only drawn from once, for the seat coin flip (which seat fires first).
 * After `AllFleetsReady` the game is a pure function of the shot sequence.
 */
class BsGame(
    val seatCount: Int = 2,
    val seed: Long = Random.nextLong(),
) {
    enum class Phase { PLACEMENT, AWAIT_SHOT, ROUND_OVER }

    private val random = Random(seed)

    // ── state (all indexed by SEAT) ─────────────────────────────────────────────────────────
    private val fleets: Array<List<BsPlacement>?> = arrayOfNulls(seatCount)
    /** cellOwner[seat][cell] = shipId the seat placed there, or -1. Built at placement. */
    private val cellOwner: Array<IntArray> = Array(seatCount) { IntArray(CELLS) { -1 } }
    /** shots[seat] = the seat's shots FIRED, in order. (Shot hit flags are written at fire
     *  time — safe because both fleets are fixed once the battle starts.) */
    private val shots: Array<ArrayList<BsShot>> = Array(seatCount) { ArrayList() }
    private val shotTaken: Array<BooleanArray> = Array(seatCount) { BooleanArray(CELLS) }
    /** hitsOn[defender][shipId] = how many of his ship's cells the opponent has hit. */
    private val hitsOn: Array<IntArray> = Array(seatCount) { IntArray(BsFleet.FLEET.size) }
    private val sunkFlags: Array<BooleanArray> = Array(seatCount) { BooleanArray(BsFleet.FLEET.size) }
    /** sunkBy[seat] = the ships that seat SUNK (public knowledge — every sinking is announced
     *  in `ShotResolved`). */
    private val sunkBy: Array<ArrayList<Pair<Int, List<Int>>>> = Array(seatCount) { ArrayList() }

    // ── observable progress ─────────────────────────────────────────────────────────────────
    var phase: Phase = Phase.PLACEMENT
        private set
    var currentSeat: Int = -1
        private set
    var winner: Int = -1
        private set
    var turnCount: Int = 0
        private set
    /** The winner's surviving ships, revealed ONLY at game end. */
    var winnerFleetRevealed: List<BsPlacement> = emptyList()
        private set

    /** Incremented on every turn start. */
    var decisionSerial: Int = 0
        private set

    // ── events ──────────────────────────────────────────────────────────────────────────────
    val frameEvents = ArrayList<BsEvent>()
    private val publicLog = ArrayDeque<BsEvent>()

    init {
        // Turn order and targeting assume exactly one opponent: only two-seat games are allowed.
        require(seatCount == 2) { "seatCount $seatCount != 2" }
        emit(BsEvent.RoundStarted(seatCount))
    }

    /** Has this seat's fleet been accepted yet? */
    fun hasPlaced(seat: Int): Boolean = fleets[seat] != null

    fun shotCount(seat: Int): Int = shots[seat].size

    fun shipsAfloat(seat: Int): Int = BsFleet.FLEET.size - sunkFlags[seat].count { it }

    fun submit(seat: Int, action: BsAction): Boolean {
        // Once the round is over every action is refused, and out-of-range seats never reach the
        // array lookups.
        if (phase == Phase.ROUND_OVER || seat !in 0 until seatCount) return false
        return when (action) {
            is BsAction.PlaceFleet -> tryPlaceFleet(seat, action.placements)
            is BsAction.Fire -> tryFire(seat, action.cell)
        }
    }

    private fun tryPlaceFleet(seat: Int, placements: List<BsPlacement>): Boolean {
        // Each seat places exactly once and only during PLACEMENT; a second submission is refused
        // rather than replacing the fleet.
        if (phase != Phase.PLACEMENT || fleets[seat] != null) return false
        if (!BsFleet.validFleet(placements)) return false
        // Stored sorted by shipId, independent of the caller's submission order.
        val fleet = placements.sortedBy { it.shipId }
        fleets[seat] = fleet
        for (pl in fleet) for (cell in BsFleet.cells(pl)) cellOwner[seat][cell] = pl.shipId
        emit(BsEvent.FleetPlaced(seat, fleet, ready = true))
        if (fleets.all { it != null }) {
            // Drawn only once both fleets are in, so the placement order can't change which seat
            // fires first for a given seed.
            val first = random.nextInt(seatCount) // the only draw from the seeded random
            emit(BsEvent.AllFleetsReady(first))
            beginTurn(first)
        }
        return true
    }

    private fun tryFire(seat: Int, cell: Int): Boolean {
        if (phase != Phase.AWAIT_SHOT || seat != currentSeat) return false
        // Off-board cells and cells this seat has already shot are refused, and the turn stays
        // with the shooter.
        if (cell !in 0 until CELLS || shotTaken[seat][cell]) return false

        // With exactly two seats the opponent is always the other seat; for seat 0 this gives 1
        // and for seat 1 it gives 0.
        val defender = (seat + 1) % seatCount
        val shipId = cellOwner[defender][cell]
        val hit = shipId >= 0
        // Record the shot before resolving damage so the log and shotTaken stay in step even when
        // this shot ends the round.
        shotTaken[seat][cell] = true
        shots[seat].add(BsShot(cell, hit))

        var sunkId = -1
        var sunkCells: List<Int>? = null
        if (hit) {
            hitsOn[defender][shipId]++
            if (hitsOn[defender][shipId] == BsFleet.ship(shipId).length) {
                sunkFlags[defender][shipId] = true; sunkId = shipId
                // Indexing the fleet by shipId relies on fleets being stored sorted by shipId,
                // with one entry per ship in FLEET order (checked in checkInvariants).
                sunkCells = BsFleet.cells(fleets[defender]!![shipId])
                sunkBy[seat].add(shipId to sunkCells)
            }
        }
        val defenderAfloat = shipsAfloat(defender)
        emit(BsEvent.ShotResolved(seat, cell, hit, sunkId, sunkCells, defenderAfloat))

        // The round ends on the shot that leaves the defender no ships afloat; otherwise the
        // defender gets the next turn, giving strict alternation.
        if (defenderAfloat == 0) {
            winner = seat
            // Reveal the winner's surviving ships now that the round is over.
            winnerFleetRevealed = fleets[seat]!!.filter { !sunkFlags[seat][it.shipId] }
            phase = Phase.ROUND_OVER
            emit(BsEvent.RoundWon(seat, turnCount, winnerFleetRevealed))
        } else {
            // Play passes to the defender on hits as well as misses, so there is no extra shot for
            // a hit.
            beginTurn(defender)
        }
        return true
    }

    private fun beginTurn(seat: Int) {
        currentSeat = seat
        phase = Phase.AWAIT_SHOT
        turnCount++
        decisionSerial++
        emit(BsEvent.TurnBegan(seat))
    }

    // ── events ──────────────────────────────────────────────────────────────────────────────

    private fun emit(ev: BsEvent) {
        frameEvents.add(ev)
        // The public log stores the copy redacted for -1, so it carries no seat's private data and
        // can go into every seat's view.
        publicLog.addLast(ev.redactFor(-1))
        // Keeps only the newest PUBLIC_LOG_CAP (64) events; older ones are dropped from the front.
        while (publicLog.size > PUBLIC_LOG_CAP) publicLog.removeFirst()
    }

    /** Returns and clears the events since the last drain. */
    fun drainEvents(): List<BsEvent> {
        // Returns a shared empty list when there are no events so that no new list is allocated
        // each frame.
        if (frameEvents.isEmpty()) return emptyList()
        // A copy is returned so that clearing frameEvents does not empty the caller's list.
        val out = frameEvents.toList()
        frameEvents.clear()
        return out
    }

    // ── views (all indexed by SEAT) ─────────────────────────────────────────────────────────

    /** Everything [seat] is entitled to know: its own fleet, the two shot histories, and every
     *  sinking it made. The enemy FLEET is not in the view; only [BsView.winnerFleetRevealed]
     *  fills in at game end. */
    fun view(seat: Int): BsView {
        val opp = (seat + 1) % seatCount
        return BsView(
            seat = seat, seatCount = seatCount, phase = phase, currentSeat = currentSeat,
            myFleet = fleets[seat] ?: emptyList(),
            myShots = shots[seat].toList(),
            theirShots = shots[opp].toList(),
            sunkEnemy = sunkBy[seat].toList(),
            enemyShipsRemaining = shipsAfloat(opp), myShipsRemaining = shipsAfloat(seat),
            placedSeats = List(seatCount) { fleets[it] != null },
            winner = winner,
            winnerFleetRevealed = winnerFleetRevealed,
            turnCount = turnCount,
            decisionSerial = decisionSerial,
            publicLog = publicLog.toList(),
        )
    }

    // ── invariants ──────────────────────────────────────────────────────────────────────────

    fun checkInvariants() {
        fun fail(what: String): Nothing = error(
            "$what | seed=$seed phase=$phase seat=$currentSeat winner=$winner turns=$turnCount " +
                "placed=${(0 until seatCount).map { fleets[it] != null }} " +
                "shots=${(0 until seatCount).map { shots[it].size }} " +
                "afloat=${(0 until seatCount).map { shipsAfloat(it) }}")

        // currentSeat is -1 exactly while fleets are still being placed; beginTurn sets it when
        // the battle starts.
        if ((currentSeat == -1) != (phase == Phase.PLACEMENT)) fail("currentSeat/phase desync")
        if (phase != Phase.PLACEMENT && fleets.any { it == null }) fail("battle running with an unplaced fleet")
        if ((winner >= 0) != (phase == Phase.ROUND_OVER)) fail("winner/phase desync")

        for (s in 0 until seatCount) {
            val fleet = fleets[s] ?: continue
            // Normalized storage: one of each ship, on the board, no two cells shared.
            if (fleet.map { it.shipId } != BsFleet.FLEET.map { it.id }) fail("seat $s fleet not normalized")
            if (fleet.any { !BsFleet.inBounds(it) }) fail("seat $s hull off the board")
            val all = fleet.flatMap { BsFleet.cells(it) }
            if (all.size != BsFleet.TOTAL_CELLS || all.toSet().size != all.size) fail("seat $s fleet overlap")
            // The owner map covers exactly as many cells as the fleet's hulls.
            if (cellOwner[s].count { it >= 0 } != BsFleet.TOTAL_CELLS) fail("seat $s owner map desync")

            // Shot-derived counters recompute from the opponent's shot log.
            val incoming = shots[(s + 1) % seatCount]
            for (ship in BsFleet.FLEET) {
                // Hits are recounted from the opponent's shot log, independent of the incremental
                // hitsOn counter.
                val hits = BsFleet.cells(fleet[ship.id]).count { c -> incoming.any { it.cell == c && it.hit } }
                if (hits != hitsOn[s][ship.id]) fail("seat $s ship ${ship.id} hit count desync")
                if (sunkFlags[s][ship.id] != (hits == ship.length)) fail("seat $s ship ${ship.id} sunk flag desync")
            }
        }

        for (s in 0 until seatCount) {
            // Shots never repeat.
            val fired = shots[s]
            if (fired.map { it.cell }.toSet().size != fired.size) fail("seat $s repeated a shot")
            if (fired.size != shotTaken[s].count { it }) fail("seat $s shot set desync")
            // Each recorded hit flag matches the defender's owner map.
            val defender = (s + 1) % seatCount
            // Before the defender has placed there is no owner map to check against, but no shots
            // can have been fired then anyway.
            if (fleets[defender] != null) {
                if (fired.any { it.hit != (cellOwner[defender][it.cell] >= 0) }) fail("seat $s shot hit flag desync")
            }
        }

        // Strict turn alternation: the two shot counts differ by at most one.
        val lead = shots[0].size - shots[1].size
        // Seat order doesn't matter: whichever seat fired first leads by at most one shot.
        if (lead !in -1..1) fail("shot counts out of alternation (lead=$lead)")

        if (winner >= 0) {
            if (shipsAfloat((winner + 1) % seatCount) != 0) fail("winner declared with loser ships afloat")
            // A winner with no survivors is impossible, because the round ends on the winner's own
            // turn.
            if (winnerFleetRevealed.isEmpty()) fail("winner has no surviving ships")
            // The reveal holds only survivors.
            if (winnerFleetRevealed.any { sunkFlags[winner][it.shipId] }) fail("revealed fleet contains a sunk ship")
        } else if (winnerFleetRevealed.isNotEmpty()) {
            fail("winnerFleetRevealed before ROUND_OVER")
        }
    }

    companion object {
        const val GRID = 10
        const val CELLS = GRID * GRID       // 100
        const val PUBLIC_LOG_CAP = 64
    }
}
