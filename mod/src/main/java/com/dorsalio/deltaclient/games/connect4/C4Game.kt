/*
 * Runs one round of two-seat Connect Four on a 7x6 grid, with the seeded random choosing only the
 * starting seat. A caller submits drops; each accepted drop fills the lowest free cell, checks for
 * a win through that piece, then checks for a draw, and otherwise hands the turn to the other
 * seat. Every change goes through emit, which queues events for drainEvents and feeds a capped
 * public log that view copies into a snapshot. checkInvariants re-derives consistency from board
 * and heights and throws with the seed attached.
 */
package com.dorsalio.deltaclient.games.connect4

import kotlin.random.Random

/**
 * The same seed reproduces the starting seat, and invariant failures report it.
 */
class C4Game(val seed: Long = Random.nextLong()) {
    val seatCount: Int get() = SEAT_COUNT
    private val random = Random(seed)

    /**
     * Each cell holds the owning seat, or -1 when empty; heights[c] counts pieces in column c and
     * is also its next free row.
     */
    private val board = IntArray(CELLS) { -1 }
    private val heights = IntArray(COLUMNS)

    val frameEvents = ArrayList<C4Event>()
    private val publicLog = ArrayDeque<C4Event>()

    var phase: Phase = Phase.AWAIT_DROP
        private set
    var currentSeat: Int = 0
        private set
    var winner: Int = -1
        private set
    var winCells: List<Int> = emptyList()
        private set
    var drawn: Boolean = false
        private set
    var turnCount: Int = 0
        private set
    /**
     * Both counters rise only in beginTurn, so after init each is 1.
     */
    var decisionSerial: Int = 0
        private set

    init {
        val startSeat = random.nextInt(SEAT_COUNT)
        // RoundStarted is emitted before the first TurnBegan, so consumers see that order.
        emit(C4Event.RoundStarted(startSeat, SEAT_COUNT))
        beginTurn(startSeat)
    }

    fun boardCells(): List<Int> = board.toList()

    fun columnHeights(): List<Int> = heights.toList()

    fun submit(seat: Int, action: C4Action): Boolean {
        // A false result means nothing changed: the round is over, the seat is out of turn, or the
        // drop was rejected.
        if (phase == Phase.ROUND_OVER || seat != currentSeat) return false
        return when (action) {
            is C4Action.Drop -> tryDrop(seat, action.column)
        }
    }

    private fun tryDrop(seat: Int, column: Int): Boolean {
        if (column !in 0 until COLUMNS) return false
        if (heights[column] >= ROWS) return false
        // The row is the height before incrementing; a drop into empty column 3 lands at row 0,
        // cell index 3.
        val row = heights[column]
        board[cellIndex(column, row)] = seat
        heights[column] += 1
        // piecesInColumn is the new height, always row + 1.
        emit(C4Event.PieceDropped(seat, column, row, heights[column]))

        // The win is checked before the draw, so a last piece that fills the board and completes
        // four counts as a win.
        val union = winCellsAround(seat, column, row)
        if (union.isNotEmpty()) {
            winner = seat
            winCells = union
            phase = Phase.ROUND_OVER
            // turns includes the winning turn, because beginTurn counted it before the drop.
            emit(C4Event.RoundWon(seat, union, turnCount))
            return true
        }
        if (heights.all { it >= ROWS }) {
            drawn = true
            phase = Phase.ROUND_OVER
            emit(C4Event.RoundDrawn(turnCount))
            return true
        }
        // 1 - seat swaps 0 and 1, which only holds for two seats.
        beginTurn(1 - seat)
        return true
    }

    private fun beginTurn(seat: Int) {
        currentSeat = seat
        turnCount += 1
        decisionSerial += 1
        emit(C4Event.TurnBegan(seat))
    }

    /** Every maximal run of four or more cells the new piece completes, through the drop point. */
    private fun winCellsAround(seat: Int, column: Int, row: Int): List<Int> {
        // The drop cell is in every direction's run, so distinct removes its duplicates when two
        // lines complete at once.
        val union = mutableListOf<Int>()
        for ((dc, dr) in WIN_DIRECTIONS) {
            // Walk back off the drop point to the run's start, then forward.
            var c = column
            var r = row
            // With the seat's pieces at (1,0) and (2,0) and a drop at (3,0), the back walk stops
            // at column 1 and the forward walk collects indices 1, 2, 3; that is three cells, so
            // nothing is added.
            while (c - dc in 0 until COLUMNS && r - dr in 0 until ROWS && board[cellIndex(c - dc, r - dr)] == seat) {
                c -= dc
                r -= dr
            }
            val run = mutableListOf<Int>()
            while (c in 0 until COLUMNS && r in 0 until ROWS && board[cellIndex(c, r)] == seat) {
                run += cellIndex(c, r)
                c += dc
                r += dr
            }
            // A run longer than four is kept whole.
            if (run.size >= 4) union += run
        }
        return union.distinct().sorted()
    }

    private fun emit(event: C4Event) {
        frameEvents += event
        // The oldest entries are dropped so the log never exceeds PUBLIC_LOG_CAP.
        publicLog.addLast(event.redactFor(-1))
        while (publicLog.size > PUBLIC_LOG_CAP) publicLog.removeFirst()
    }

    fun drainEvents(): List<C4Event> {
        // When no events are queued, a shared empty list is returned rather than a copy.
        if (frameEvents.isEmpty()) return emptyList()
        val out = frameEvents.toList()
        frameEvents.clear()
        return out
    }

    /**
     * Every seat gets the same board and log; only the seat field differs.
     */
    fun view(seat: Int): C4View = C4View(
        seat = seat,
        seatCount = SEAT_COUNT,
        phase = phase,
        currentSeat = currentSeat,
        board = board.toList(),
        heights = heights.toList(),
        winner = winner,
        winCells = winCells,
        turnCount = turnCount,
        decisionSerial = decisionSerial,
        publicLog = publicLog.toList(),
    )

    fun checkInvariants() {
        val pieces = Array(SEAT_COUNT) { 0 }
        for (column in 0 until COLUMNS) {
            invariant(heights[column] in 0..ROWS) { "column $column height ${heights[column]} out of range" }
            for (row in 0 until ROWS) {
                val owner = board[cellIndex(column, row)]
                invariant(owner in -1..(SEAT_COUNT - 1)) { "cell ($column,$row) owned by $owner" }
                if (owner >= 0) pieces[owner] += 1
                // A cell is filled exactly when it lies below its column height, so no gaps or
                // floating pieces exist.
                invariant((owner >= 0) == (row < heights[column])) {
                    "column $column piece floating at row $row"
                }
            }
        }
        // Turn parity — either seat may move first, so the counts differ by at most one.
        invariant(pieces[0] - pieces[1] in -1..1) {
            "turn parity broken (seat0=${pieces[0]} seat1=${pieces[1]})"
        }
        invariant(pieces[0] + pieces[1] == heights.sum()) {
            "piece count ${pieces[0] + pieces[1]} vs heights ${heights.sum()}"
        }
        // A winner exists exactly when the round ended without a draw.
        invariant((winner >= 0) == (phase == Phase.ROUND_OVER && !drawn)) { "winner/phase desync" }
        invariant(!drawn || phase == Phase.ROUND_OVER) { "drawn but the round still runs" }
        if (drawn) {
            invariant(heights.all { it >= ROWS }) { "drawn with open columns" }
        }
        if (winner >= 0) {
            invariant(winCells.size >= 4) { "won with only ${winCells.size} win cells" }
            invariant(winCells == winCells.distinct().sorted()) { "winCells not ascending distinct" }
            invariant(winCells.all { it in 0 until CELLS && board[it] == winner }) {
                "winCells not owned by winner"
            }
        } else {
            invariant(winCells.isEmpty()) { "winCells set without a winner" }
        }
    }

    /**
     * Being inline, the message lambda is only evaluated on failure.
     */
    private inline fun invariant(condition: Boolean, message: () -> String) {
        if (!condition) {
            throw IllegalStateException(
                "${message()} | seed=$seed phase=$phase seat=$currentSeat winner=$winner " +
                    "drawn=$drawn turns=$turnCount heights=${heights.toList()}",
            )
        }
    }

    enum class Phase { AWAIT_DROP, ROUND_OVER }

    companion object {
        const val COLUMNS = 7
        const val ROWS = 6
        /**
         * 42 cells, indexed 0 to 41 row by row from the bottom.
         */
        const val CELLS = COLUMNS * ROWS
        const val SEAT_COUNT = 2
        const val PUBLIC_LOG_CAP = 64

        /** The flat cell index for (column, row) — row 0 is the bottom. */
        fun cellIndex(column: Int, row: Int): Int = column + row * COLUMNS

        /** Horizontal, vertical and both diagonals. */
        val WIN_DIRECTIONS = listOf(1 to 0, 0 to 1, 1 to 1, 1 to -1)
    }
}
