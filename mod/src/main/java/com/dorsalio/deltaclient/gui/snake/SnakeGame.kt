package com.dorsalio.deltaclient.gui.snake

import kotlin.random.Random

/**
 * The pure game model: grid, snake, eggs, turning + growth, death rules. It knows nothing about
 * rendering or Minecraft, so it can be stepped deterministically from a seed.
 *
 * Cells are (col, row) with x = col, y = row.
 */
class SnakeGame(seed: Long = Random.Default.nextLong()) {
    data class Cell(val col: Int, val row: Int)

    enum class Direction(val dc: Int, val dr: Int) {
        UP(0, -1), DOWN(0, 1), LEFT(-1, 0), RIGHT(1, 0);

        val opposite: Direction get() = when (this) {
            UP -> DOWN
            DOWN -> UP
            LEFT -> RIGHT
            RIGHT -> LEFT
        }
    }

    private val random = Random(seed)

    val body = ArrayDeque<Cell>() // head is first
    private val occupied = HashSet<Cell>()

    var direction: Direction = Direction.RIGHT
        private set
    private val pendingTurns = ArrayDeque<Direction>()
    var egg: Cell = Cell(0, 0)
        private set

    var eggs = 0
        private set
    var started = false
        private set
    var gameOver = false
        private set
    var won = false
        private set

    /** Time (ms) of death, 0 while alive. */
    var diedAtMs = 0L
        private set

    /** Time (ms) of the most recent egg. */
    var lastAteAtMs = 0L
        private set

    private var lastUpdateMs = -1L
    private var stepAccumMs = 0.0
    private var growth: Int = 0

    init {
        val row = HEIGHT / 2
        val headCol = WIDTH / 2 - START_LENGTH / 2
        for (index in 0 until START_LENGTH) {
            val cell = Cell(headCol - index, row)
            body.addLast(cell)
            occupied.add(cell)
        }
        // A full board cannot happen at start, so the fallback cell is never used in practice.
        egg = spawnEgg() ?: Cell(0, 0)
    }

    val length: Int get() = body.size

    /** Movement interval in ms — shrinks slightly with each egg. */
    val stepMs: Double
        get() = (BASE_STEP_MS - eggs * STEP_DECAY_MS).coerceAtLeast(MIN_STEP_MS)

    /** Speed level 1..10, ramping as eggs are eaten. */
    val speed: Int
        get() = 1 + ((BASE_STEP_MS - stepMs) / (BASE_STEP_MS - MIN_STEP_MS) * 9).toInt()

    /**
     * Queue a turn. The first accepted input also starts the game. Turns are applied at step
     * boundaries, and input after game over is ignored.
     */
    fun turn(dir: Direction) {
        if (gameOver) return
        // Before the game starts, reversing straight into the snake's own body is refused.
        if (!started && dir == direction.opposite) return
        started = true
        val reference = pendingTurns.lastOrNull() ?: direction
        // Compares against the last queued turn, so quick UP then LEFT from RIGHT queues both
        // while a direct reverse is dropped.
        if (dir == reference || dir == reference.opposite) return // no-op or instant reverse
        // Turns beyond three queued are dropped so held keys cannot build a long backlog.
        if (pendingTurns.size < MAX_PENDING_TURNS) pendingTurns.addLast(dir)
    }

    /**
     * Re-zero the game clock to [nowMs] and discard any partially accumulated step time, so a
     * gap since the last update is not processed as one catch-up batch.
     */
    fun resumeClock(nowMs: Long) {
        lastUpdateMs = nowMs
        stepAccumMs = 0.0
    }

    /** Advance game time to [nowMs] (at most 100 ms per call), stepping as many times as elapsed. */
    fun update(nowMs: Long) {
        if (gameOver || !started) {
            lastUpdateMs = nowMs
            return
        }
        if (lastUpdateMs < 0) lastUpdateMs = nowMs
        // Clamped to 0..100 ms so a pause or a clock going backwards never triggers a burst of
        // steps.
        val dt = (nowMs - lastUpdateMs).coerceIn(0, 100)
        lastUpdateMs = nowMs
        stepAccumMs += dt
        // Several steps can run per call; the loop stops on death so no step follows game over.
        while (stepAccumMs >= stepMs && !gameOver) {
            stepAccumMs -= stepMs
            step(nowMs)
        }
    }

    private fun step(nowMs: Long) {
        // At most one queued turn is applied per step.
        pendingTurns.removeFirstOrNull()?.let { direction = it }
        val head = body.first()
        val next = Cell(head.col + direction.dc, head.row + direction.dr)

        if (next.col !in 0 until WIDTH || next.row !in 0 until HEIGHT) {
            die(nowMs)
            return
        }
        // The tail cell is free unless we're growing this step (it will move away).
        if (next in occupied && (next != body.last() || growth != 0)) {
            die(nowMs)
            return
        }

        if (growth > 0) {
            growth--
        } else {
            occupied.remove(body.removeLast())
        }
        body.addFirst(next)
        occupied.add(next)

        if (next == egg) {
            eggs++
            growth += GROWTH_PER_EGG
            lastAteAtMs = nowMs
            val newEgg = spawnEgg()
            // No free cell left means the snake fills the board, which counts as a win.
            if (newEgg == null) {
                won = true
                gameOver = true
            } else {
                egg = newEgg
            }
        }
    }

    private fun die(nowMs: Long) {
        gameOver = true
        diedAtMs = nowMs
    }

    private fun spawnEgg(): Cell? {
        // Collects every free cell so the choice is uniform; cost is one scan of the 28x17 grid
        // per egg.
        val free = ArrayList<Cell>(WIDTH * HEIGHT - occupied.size)
        for (r in 0 until HEIGHT) {
            for (c in 0 until WIDTH) {
                val cell = Cell(c, r)
                if (cell !in occupied) free.add(cell)
            }
        }
        return if (free.isEmpty()) null else free[random.nextInt(free.size)]
    }

    companion object {
        const val WIDTH = 28
        const val HEIGHT = 17

        /** Starting snake length. */
        const val START_LENGTH = 4

        /** Segments added per egg. */
        const val GROWTH_PER_EGG = 2

        private const val BASE_STEP_MS = 160.0
        private const val MIN_STEP_MS = 70.0
        private const val STEP_DECAY_MS = 4.0
        private const val MAX_PENDING_TURNS = 3
    }
}
