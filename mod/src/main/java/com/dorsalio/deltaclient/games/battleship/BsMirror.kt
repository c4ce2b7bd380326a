package com.dorsalio.deltaclient.games.battleship

/**
 * The replayable, viewer-redacted state a Battleship client rebuilds from its own seat's redacted [BsEvent]
 * stream for one round. Its only inputs are a starting [BsView] (reset) and the redacted events; apart from the
 * [BsGame.Phase] values it needs nothing from the engine.
 *
 * It applies events like a [BsGame] but tracks only *this viewer's* knowledge: its own fleet and both seats' shot
 * grids, which enemy ships it has sunk, counts, phase, turn, and log. [decisionSerial] is counted locally from the
 * turns seen, and the cells of enemy ships this viewer sinks are kept so its render can show them. The rendered
 * [toView] is credited to [viewer].
 *
 * Every event is cross-checked against this independently-derived shadow: an impossible event (off-board shot,
 * repeated cell, sink contradicting the shot grid, count drift, unknown ship, duplicate placement) returns a
 * non-null refusal and is not added to the log. On a refusal the caller re-syncs via [reset].
 */
internal class BsMirror(val viewer: Int, val seatCount: Int) {

    private var myFleet: List<BsPlacement> = emptyList()

    /** Seat i has announced a fleet this round (even one whose placements this viewer sees redacted). */
    private val placedSeats = BooleanArray(seatCount)
    /** This round's shots fired FROM seat i, in order. */
    private val shots = Array(seatCount) { ArrayList<BsShot>() }
    /** Cells already targeted from seat i this round (the off-board / repeat check); the board has 100 cells. */
    private val shotTaken = Array(seatCount) { BooleanArray(100) }
    /** Cells seat i has hit this round (the sink consistency check). */
    private val hitCells = Array(seatCount) { BooleanArray(100) }
    /** Ships of seat i sunk this round (a re-sink is an impossible event). */
    private val sunkOf = Array(seatCount) { HashSet<Int>() }

    /** Intact ships per seat — derived from the stream, cross-checked against every event's reported count. */
    private val remaining = IntArray(seatCount) { BsFleet.FLEET.size }

    /** Enemy ships this viewer has sunk this round: shipId → its now-known cells (the render carries the cells). */
    private val sunkEnemy = ArrayList<Pair<Int, List<Int>>>()

    private var phase = BsGame.Phase.PLACEMENT
    private var currentSeat = -1
    private var turnCount = 0
    private var winnerFleetRevealed: List<BsPlacement> = emptyList()

    /** The last 64 events, each redacted for no seat. */
    private val publicLog = ArrayDeque<BsEvent>()

    /** Number of turns begun this round, counted locally. */
    var decisionSerial: Int = 0
        private set
    var winnerSeat: Int = -1
        private set

    /**
     * Applies [event] and returns null, or returns why the event is impossible. Some checks run after part of the
     * state was already updated, so a refused event should be followed by a [reset].
     */
    fun apply(event: BsEvent): String? {
        when (event) {
            is BsEvent.RoundStarted -> Unit
            is BsEvent.FleetPlaced -> {
                if (placedSeats[event.seat]) return "FleetPlaced twice for seat ${event.seat}"
                placedSeats[event.seat] = true
                if (event.seat == viewer) {
                    // The owner must always see its own placements; a null here means the event
                    // was redacted for the wrong seat.
                    myFleet = event.placements ?: return "FleetPlaced redacted for owner"
                }
            }
            is BsEvent.AllFleetsReady -> {
                // Every seat has to have announced a fleet first, whether or not this viewer could
                // see its placements.
                if (!placedSeats.all { it }) return "AllFleetsReady before both fleets"
            }
            is BsEvent.TurnBegan -> {
                currentSeat = event.seat
                phase = BsGame.Phase.AWAIT_SHOT
                turnCount += 1
                decisionSerial += 1
            }
            is BsEvent.ShotResolved -> {
                val shooter = event.seat
                // Only two-seat play is assumed here: the defender is always the next seat after
                // the shooter, so with seatCount 2 seat 0 shoots at seat 1 and seat 1 shoots at
                // seat 0.
                val defender = (shooter + 1) % seatCount
                if (event.cell !in 0 until 100) return "ShotResolved cell ${event.cell} off the board"
                if (shotTaken[shooter][event.cell]) return "ShotResolved repeats cell ${event.cell}"
                // The cell is marked taken before the sink checks run, so a refused sink still
                // leaves this cell set; only a reset clears it.
                shotTaken[shooter][event.cell] = true
                // The hit must be recorded before the sink check below, because the sinking shot's
                // own cell has to count as hit.
                if (event.hit) hitCells[shooter][event.cell] = true
                shots[shooter].add(BsShot(event.cell, event.hit))
                if (event.sunkShipId >= 0) {
                    if (!event.hit) return "sink without a hit"
                    if (event.sunkShipId >= BsFleet.FLEET.size) return "unknown sunk ship ${event.sunkShipId}"
                    val cells = event.sunkCells ?: return "sink without revealed cells"
                    if (cells.size != BsFleet.ship(event.sunkShipId).length) {
                        return "sunk ship ${event.sunkShipId} revealed ${cells.size} cells"
                    }
                    if (event.cell !in cells) return "sunk cells missing the sinking shot"
                    if (cells.any { !hitCells[shooter][it] }) return "sunk cells not all hit"
                    // The set add doubles as the duplicate test: a false return means this ship of
                    // the defender was already sunk.
                    if (!sunkOf[defender].add(event.sunkShipId)) return "ship ${event.sunkShipId} sunk twice"
                    if (shooter == viewer) sunkEnemy.add(event.sunkShipId to cells)
                    remaining[defender] -= 1
                } else if (event.sunkCells != null) {
                    return "revealed cells without a sink"
                }
                // This count check runs on every shot, misses included, so any drift between the
                // stream and the derived count is caught on the very next event.
                if (event.shipsRemaining != remaining[defender]) {
                    return "shipsRemaining=${event.shipsRemaining} but mirror derives ${remaining[defender]}"
                }
            }
            is BsEvent.RoundWon -> {
                phase = BsGame.Phase.ROUND_OVER
                winnerSeat = event.seat
                winnerFleetRevealed = event.winnerFleetRevealed
            }
        }
        // The log keeps the copy redacted for no seat, so a snapshot's log never reveals either
        // fleet.
        publicLog.addLast(event.redactFor(-1))
        // The log is capped at 64 entries, dropping the oldest first.
        while (publicLog.size > 64) publicLog.removeFirst()
        return null
    }

    fun toView(): BsView {
        // The opponent is the seat after the viewer, the same pairing that ShotResolved uses.
        val other = (viewer + 1) % seatCount
        return BsView(
            seat = viewer, seatCount = seatCount, phase = phase, currentSeat = currentSeat,
            myFleet = myFleet, myShots = shots[viewer].toList(), theirShots = shots[other].toList(),
            sunkEnemy = sunkEnemy.toList(), enemyShipsRemaining = remaining[other],
            myShipsRemaining = remaining[viewer], placedSeats = placedSeats.toList(),
            winner = winnerSeat, winnerFleetRevealed = winnerFleetRevealed,
            turnCount = turnCount, decisionSerial = decisionSerial,
            publicLog = publicLog.toList(),
        )
    }

    /**
     * A trusted re-baseline from [view]. The shot grids and this viewer's own sunk ships (from its fleet and
     * theirShots) are re-derived locally; the rest is copied from [view]. Unlike [apply] it is a hard reset, not a check.
     */
    fun reset(view: BsView, winnerSeat: Int = view.winner) {
        require(view.seat == viewer && view.seatCount == seatCount) { "resync for the wrong seat" }
        val other = (viewer + 1) % seatCount

        myFleet = view.myFleet
        // Only indices present in the view are overwritten, so a shorter list leaves the rest of
        // the seats as they were.
        view.placedSeats.forEachIndexed { i, placed -> placedSeats[i] = placed }

        shots[viewer].clear(); shots[viewer].addAll(view.myShots)
        shots[other].clear(); shots[other].addAll(view.theirShots)
        for (i in 0 until seatCount) {
            shotTaken[i].fill(false); hitCells[i].fill(false)
            // The grids are rebuilt from the copied shot lists, so the repeat and sink checks
            // start out matching the snapshot.
            for (s in shots[i]) { shotTaken[i][s.cell] = true; if (s.hit) hitCells[i][s.cell] = true }
        }

        // Enemy ships this viewer has sunk, taken from the snapshot.
        sunkOf[other].clear(); sunkOf[other].addAll(view.sunkEnemy.map { it.first })
        // This viewer's own sunk ships: every ship whose cells have all been hit by the other seat.
        sunkOf[viewer].clear()
        // The viewer's own sinks are not carried in the view; a ship counts as sunk once the other
        // seat has hit every one of its cells.
        for (p in view.myFleet) {
            if (BsFleet.cells(p).all { hitCells[other][it] }) sunkOf[viewer].add(p.shipId)
        }
        sunkEnemy.clear(); sunkEnemy.addAll(view.sunkEnemy)
        remaining[other] = view.enemyShipsRemaining
        remaining[viewer] = view.myShipsRemaining

        phase = view.phase
        currentSeat = view.currentSeat
        turnCount = view.turnCount
        winnerFleetRevealed = view.winnerFleetRevealed
        publicLog.clear(); view.publicLog.forEach { publicLog.addLast(it) }
        // The counter restarts from the snapshot's value, so later TurnBegan events continue
        // counting from there.
        decisionSerial = view.decisionSerial
        this.winnerSeat = winnerSeat
    }
}
