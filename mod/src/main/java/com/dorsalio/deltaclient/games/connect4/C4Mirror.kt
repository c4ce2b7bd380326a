/*
 * Keeps a client-side copy of a Connect 4 round by checking each broadcast event and then applying
 * it, and hands out snapshots through toView. The board and column heights change only on
 * PieceDropped. expectedSeat links the events: RoundStarted and each drop set who should begin the
 * next turn, and TurnBegan is checked against it. reset overwrites all state from a full view, and
 * apply then continues from that state.
 */
package com.dorsalio.deltaclient.games.connect4

/**
 * Local client mirror of Connect 4. Built from the initial snapshot, advanced by
 * replaying the events the server broadcast, and re-derived into a [C4View].
 * [apply] returns a description of the first inconsistency it finds, or null.
 */
class C4Mirror(val viewer: Int, val seatCount: Int = 2) {

    /**
     * One cell per position of a 7-column, 6-row grid, holding the owning seat or -1 when empty.
     */
    private val board = IntArray(42) { -1 }
    /**
     * Pieces per column, which is also the row the next piece must land in; 6 means the column is
     * full.
     */
    private val heights = IntArray(7)

    private var phase: C4Game.Phase = C4Game.Phase.AWAIT_DROP
    private var currentSeat: Int = -1
    private var winCells: List<Int> = emptyList()
    private var turnCount: Int = 0
    /**
     * Seat the next TurnBegan must name; -1 turns the check off.
     */
    private var expectedSeat: Int = -1
    private val publicLog = ArrayDeque<C4Event>()

    /** Bumped by every [C4Event.TurnBegan]. */
    var decisionSerial: Int = 0
        private set

    fun apply(event: C4Event): String? {
        when (event) {
            is C4Event.RoundStarted -> {
                expectedSeat = event.startSeat
            }
            is C4Event.TurnBegan -> {
                if (phase == C4Game.Phase.ROUND_OVER) {
                    return "TurnBegan after the round ended"
                }
                if (expectedSeat >= 0 && event.seat != expectedSeat) {
                    return "TurnBegan seat ${event.seat} but the mirror expected $expectedSeat"
                }
                currentSeat = event.seat
                expectedSeat = event.seat
                turnCount++
                decisionSerial++
            }
            is C4Event.PieceDropped -> {
                if (event.column !in 0 until 7) {
                    return "PieceDropped into column ${event.column}"
                }
                if (heights[event.column] >= 6) {
                    return "PieceDropped into full column ${event.column}"
                }
                // With heights[3] = 2, a drop into column 3 must report row 2, and after the
                // increment piecesInColumn must be 3.
                if (event.row != heights[event.column]) {
                    return "PieceDropped at row ${event.row} but column ${event.column} " +
                        "sits at ${heights[event.column]}"
                }
                if (event.seat != currentSeat) {
                    return "PieceDropped by seat ${event.seat} out of turn"
                }
                board[C4Game.cellIndex(event.column, event.row)] = event.seat
                heights[event.column]++
                if (event.piecesInColumn != heights[event.column]) {
                    return "PieceDropped piecesInColumn=${event.piecesInColumn} " +
                        "but mirror has ${heights[event.column]}"
                }
                // The next turn passes to the other of seats 0 and 1, so a drop by seat 0 makes
                // seat 1 expected.
                expectedSeat = 1 - event.seat
            }
            is C4Event.RoundWon -> {
                if (phase == C4Game.Phase.ROUND_OVER) {
                    return "RoundWon after the round ended"
                }
                // Every reported winning cell must lie on the board and already hold the winner's
                // piece, so the win can only follow the drops that built it.
                if (event.winCells.any { it !in 0 until 42 || board[it] != event.seat }) {
                    return "RoundWon cells not owned by seat ${event.seat}"
                }
                phase = C4Game.Phase.ROUND_OVER
                winnerSeat = event.seat
                winCells = event.winCells
            }
            is C4Event.RoundDrawn -> {
                if (phase == C4Game.Phase.ROUND_OVER) {
                    return "RoundDrawn after the round ended"
                }
                // A draw is accepted only once all seven columns are at height 6.
                if (heights.any { it < 6 }) {
                    return "RoundDrawn with open columns"
                }
                phase = C4Game.Phase.ROUND_OVER
            }
        }
        // Keep a bounded tail of the public record, redacted for no particular seat.
        publicLog.addLast(event.redactFor(-1))
        // Oldest entries go first, so only the latest 64 events remain.
        while (publicLog.size > 64) publicLog.removeFirst()
        return null
    }

    /**
     * The board and heights are copied into new lists, so later events don't change a view that
     * was already handed out.
     */
    fun toView(): C4View = C4View(
        seat = viewer,
        seatCount = seatCount,
        phase = phase,
        currentSeat = currentSeat,
        board = board.toList(),
        heights = heights.toList(),
        winner = winnerSeat,
        winCells = winCells,
        turnCount = turnCount,
        decisionSerial = decisionSerial,
        publicLog = publicLog.toList(),
    )

    /** Adopt an authoritative full resync. */
    fun reset(view: C4View, winnerSeat: Int = view.winner) {
        require(view.seat == viewer && view.seatCount == seatCount) { "resync for the wrong seat" }
        view.board.forEachIndexed { i, v -> board[i] = v }
        view.heights.forEachIndexed { i, v -> heights[i] = v }
        phase = view.phase
        currentSeat = view.currentSeat
        // A finished round gets no expected seat, while an open round expects the seat already on
        // turn.
        expectedSeat = if (view.phase == C4Game.Phase.ROUND_OVER) -1 else view.currentSeat
        winCells = view.winCells
        turnCount = view.turnCount
        publicLog.clear()
        // The log is replaced, not merged with the previous tail.
        view.publicLog.forEach { publicLog.addLast(it) }
        decisionSerial = view.decisionSerial
        this.winnerSeat = winnerSeat
    }

    /**
     * Set only by RoundWon or reset; it stays -1 until then, and a drawn round doesn't change it.
     */
    var winnerSeat: Int = -1
        private set
}
