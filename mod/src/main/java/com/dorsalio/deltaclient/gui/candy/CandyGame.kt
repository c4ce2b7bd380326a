package com.dorsalio.deltaclient.gui.candy

import kotlin.math.abs
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Live match state machine for one level. The renderer calls [update] every frame; the game advances
 * itself through timed phases and emits [CandyEvent]s for effects/audio. Input flows through [trySwap]
 * and [resumeClock] only.
 *
 * A swap takes 180ms, a failed swap bounces there-and-back over 340ms, clears animate over
 * 280ms (520ms when a big special fires), and falling "gets slower the further it falls" — sqrt(distance)
 * scaled, clamped to 60–450ms per piece, staggered 25ms per step.
 */
class CandyGame(
    val level: CandyLevels.LevelDef,
    private val progress: ProgressAccess,
    seed: Long = Random.nextLong(),
) {
    interface ProgressAccess {
        fun recordResult(levelId: Int, score: Int, stars: Int, won: Boolean)
        fun bestScore(levelId: Int): Int
        fun bestStars(levelId: Int): Int
        fun highestUnlocked(): Int
    }

    enum class Phase { IDLE, SWAPPING, SWAP_FAIL, CLEARING, FALLING, SHUFFLING, BONUS, LEVEL_END }

    /** How a cell got cleared — the view picks popped vs. beam vs. blast vs. bomb rendering. */
    enum class ClearStyle { POP, BEAM_H, BEAM_V, BLAST, BOMB }

    /** Game randomness, seeded from [seed]. */
    private val random = Random(seed)
    val board = CandyBoard(level, random)

    /** Events since the last [update] call — consumers read it, then it's cleared next frame. */
    val frameEvents = ArrayList<CandyEvent>()

    var phase: Phase = Phase.IDLE; private set
    /** Elapsed and total ms of the current phase. */
    private var phaseElapsedMs: Long = 0
    var phaseDurationMs: Long = 0; private set

    var score: Int = 0; private set
    /**
     * Set before any move is made; a swap that fails never lowers it.
     */
    var movesLeft: Int = level.moveLimit; private set
    /** 1..n while a cascade is in progress; 0 at idle. */
    var chain: Int = 0; private set

    // ---- in-flight action state (drives the renderer) ----
    /** Cells being swapped while phase == SWAPPING, and while SWAP_FAIL is reaching forward. */
    var swapA: Int = -1; private set
    var swapB: Int = -1; private set
    /** Union clear set for the current CLEARING phase. */
    var clearingCells: Set<Int> = emptySet(); private set
    /** Non-null while phase == SHUFFLING. */
    var shuffleFrom: IntArray? = null; private set
    /** A valid swap pair, recomputed at idle. Null when no move was found. */
    var hintPair: Pair<Int, Int>? = board.findAnyMove(); private set
    var ingredientsExited: Int = 0; private set
    var won: Boolean = false; private set
    var lost: Boolean = false; private set

    /** Falling motion of a piece, stored by destination cell. */
    class FallInfo(val fromRow: Float, val delayMs: Int, val durationMs: Int)
    /**
     * 64 cells in an 8x8 grid; each index comes from CandyBoard.idx(col, row).
     */
    private val fallInfoArray = arrayOfNulls<FallInfo>(64)
    fun fallInfo(idx: Int): FallInfo? = fallInfoArray[idx]

    /** Bumped each gravity wave; lets the renderer detect a fresh fall. */
    var fallSerial: Int = 0; private set

    private var touchedCells: Set<Int> = emptySet() // cells whose jelly cracks at commit
    private val clearStyleByCell = HashMap<Int, ClearStyle>()
    private val creations = ArrayList<Creation>() // specials spawning this cascade step
    private class Creation(val cell: Int, val special: CandyBoard.Special, val color: CandyBoard.CandyColor?)

    private var maxTierThisCascade = 0 // tier events fire once per cascade, on escalation
    private var starsReported = 0 // StarReached fires once per star on the way up

    // ---- cascade and level-end bookkeeping ----
    private var ingredientsSpawned = 0
    private var ingredientSpawnedThisPass = false // at most one ingredient spawn per gravity pass
    private var pendingBlastCenter = -1 // square blast fires when the next gravity quiets
    private var pendingBombColor: CandyBoard.CandyColor? = null // second color cleared once the board settles
    private var pendingWin = false

    private var lastUpdateMs = -1L

    // ------------------------------------------------------------------ derived facts

    val finished get() = won || lost

    /** Stars currently earned from [score]. Persisted high-water happens in [progress]. */
    val starsEarned: Int get() = level.starScores.count { score >= it }

    /** Remaining jelly layers across the board. */
    val jellyRemaining: Int get() = board.jelly.sum()

    /** Total ingredients a level requires (0 for non-ingredient objectives). */
    val ingredientsTotal: Int get() = (level.objective as? CandyLevels.Objective.Ingredients)?.count ?: 0

    /** 0..1 progress through the current phase. */
    fun phaseProgress(): Float {
        if (phaseDurationMs <= 0) return 1f
        return (phaseElapsedMs.toFloat() / phaseDurationMs).coerceIn(0f, 1f)
    }

    /** Clear style recorded for a cell in the current wave; POP when none was recorded. */
    fun clearStyle(idx: Int): ClearStyle = clearStyleByCell[idx] ?: ClearStyle.POP

    // ------------------------------------------------------------------ input API

    /**
     * Attempt a swap between two cells. Returns false for illegal input (not idle — animations are
     * input-locked — finished, not adjacent, blocked/empty cells). Legal swaps begin the swap
     * animation; moves decrement when the swap *lands* ([CandyEvent.SwapDone]).
     */
    fun trySwap(a: Int, b: Int): Boolean {
        // Every animation phase locks out input; a finished game rejects all swaps.
        if (phase != Phase.IDLE || finished) return false
        if (a !in 0..63 || b !in 0..63) return false
        val dc = CandyBoard.colOf(a) - CandyBoard.colOf(b)
        val dr = CandyBoard.rowOf(a) - CandyBoard.rowOf(b)
        // Only orthogonal neighbours have a Manhattan distance of exactly 1.
        if (abs(dc) + abs(dr) != 1) return false
        if (board.cells[a] != CandyBoard.CellState.OPEN || board.cells[b] != CandyBoard.CellState.OPEN) return false
        if (board.pieces[a] == null || board.pieces[b] == null) return false
        swapA = a
        swapB = b
        enterPhase(Phase.SWAPPING, SWAP_MS)
        return true
    }

    /** Re-anchor the delta clock after a GUI/app round-trip so paused time isn't consumed. */
    fun resumeClock(nowMs: Long) {
        lastUpdateMs = nowMs
    }

    // ------------------------------------------------------------------ main loop

    /** Advances the simulation to [nowMs]. */
    fun update(nowMs: Long) {
        if (lastUpdateMs < 0) lastUpdateMs = nowMs
        // The clamp keeps a long pause or a clock going backwards from skipping whole phases: with
        // the last update at 1000 and now at 5000, dt is 100, not 4000; a clock that moved back
        // gives 0.
        val dt = (nowMs - lastUpdateMs).coerceIn(0L, 100L) // cap the per-frame delta at 100ms
        lastUpdateMs = nowMs
        frameEvents.clear()
        if (phase == Phase.IDLE || finished) return
        phaseElapsedMs += dt
        var guard = 0
        // Several short phases can finish in one frame; the overflow beyond each phase's end
        // carries into the next so timing doesn't drift. The guard caps this at 24 transitions per
        // frame.
        while (!finished && phase != Phase.IDLE && phaseElapsedMs >= phaseDurationMs && guard++ < 24) {
            val overflow = phaseElapsedMs - phaseDurationMs
            advance()
            // Idle and finished states take no carried time; they wait for input or stay terminal.
            if (phase == Phase.IDLE || finished) break
            phaseElapsedMs += overflow
        }
    }

    private fun enterPhase(next: Phase, durationMs: Long) {
        phase = next
        phaseDurationMs = durationMs
        phaseElapsedMs = 0
    }

    private fun advance() {
        when (phase) {
            Phase.SWAPPING -> finishSwap()
            Phase.SWAP_FAIL -> enterIdle()
            Phase.CLEARING -> commitClear()
            Phase.FALLING -> settle()
            Phase.SHUFFLING -> afterShuffle()
            Phase.BONUS -> bonusTick()
            Phase.LEVEL_END -> finishLevel()
            Phase.IDLE -> {}
        }
    }

    // ------------------------------------------------------------------ phase bodies

    private fun enterIdle(knownMove: Pair<Int, Int>? = null) {
        chain = 0
        maxTierThisCascade = 0
        hintPair = knownMove ?: board.findAnyMove()
        enterPhase(Phase.IDLE, 0)
    }

    private fun finishSwap() {
        // The swap is applied to the board before combo or match checks, so both read the swapped
        // layout.
        board.swapPieces(swapA, swapB)
        // A landed swap — combo or match — consumes one move.
        detectCombo()?.let { combo ->
            movesLeft -= 1
            chain = 1
            maxTierThisCascade = 0
            frameEvents.add(CandyEvent.SwapDone(swapA, swapB))
            fireCombo(combo)
            return
        }
        val groups = board.findMatches()
        if (groups.isEmpty()) {
            // The swap "fails": reverse it on a forward-leaning return. No move spent.
            board.swapPieces(swapA, swapB)
            frameEvents.add(CandyEvent.SwapFailed(swapA, swapB))
            enterPhase(Phase.SWAP_FAIL, SWAP_FAIL_MS)
            return
        }
        movesLeft -= 1
        chain = 1
        maxTierThisCascade = 0
        frameEvents.add(CandyEvent.SwapDone(swapA, swapB))
        beginMatchWave(groups, playerWave = true)
    }

    private fun settle() {
        // Ingredients first: they exit before any match the gravity newly made is resolved.
        var exited = false
        for (col in level.exitCols) {
            val cell = board.exitCell(col) ?: continue
            val p = board.pieces[cell] ?: continue
            if (p.kind != CandyBoard.PieceKind.INGREDIENT) continue
            board.pieces[cell] = null
            ingredientsExited++
            score += SCORE_INGREDIENT_EXIT
            checkStars()
            frameEvents.add(CandyEvent.IngredientExited(cell, (ingredientsTotal - ingredientsExited).coerceAtLeast(0)))
            exited = true
        }
        if (exited) {
            startFalling(); return
        }
        val groups = board.findMatches()
        if (groups.isNotEmpty()) {
            chain += 1
            beginMatchWave(groups, playerWave = false)
            return
        }
        // Armed wrapped candies detonate once no matches remain.
        board.armedWrappedCells().let { armed ->
            if (armed.isNotEmpty()) {
                beginClearWave(LinkedHashSet(armed), emptySet(), null, 0, false, 0, emptyList())
                return
            }
        }
        pendingBombColor?.let { c ->
            pendingBombColor = null
            board.cellsOfColor(c).takeIf { it.isNotEmpty() }?.let { cells ->
                beginClearWave(LinkedHashSet(cells), emptySet(), null, 0, big = true, tierHint = 2,
                    manual = listOf(CandyBoard.Activation(cells.first(), CandyBoard.Special.COLOR_BOMB, cells, 0)))
                return
            }
        }
        if (pendingBlastCenter >= 0) {
            val c = pendingBlastCenter
            // Reset before the wave starts so the second blast fires only once.
            pendingBlastCenter = -1
            val cells = board.squareCells(c, 2)
            beginClearWave(LinkedHashSet(cells), emptySet(), null, 0, big = false, tierHint = 0,
                manual = listOf(CandyBoard.Activation(c, CandyBoard.Special.WRAPPED, cells, 0)))
            return
        }
        // Genuinely quiet: objectives, then moves, then stuck detection.
        if (objectiveMet()) {
            // With moves left a won level first spends them in BONUS ticks; with none it ends at
            // once as a win.
            if (movesLeft > 0) enterPhase(Phase.BONUS, BONUS_TICK_MS) else enterLevelEnd(true)
            return
        }
        // Objective is checked before moves, so meeting it on the last move is a win.
        if (movesLeft <= 0) {
            enterLevelEnd(false)
            return
        }
        val move = board.findAnyMove()
        if (move == null) {
            enterShuffle()
            return
        }
        // The move found here is handed on so enterIdle doesn't search for it again.
        enterIdle(knownMove = move)
    }

    /** A new arrangement settled — resolve any matches it made, else return to idle. */
    private fun afterShuffle() {
        shuffleFrom = null
        val groups = board.findMatches()
        if (groups.isNotEmpty()) {
            chain = 1
            maxTierThisCascade = 0
            beginMatchWave(groups, playerWave = false)
            return
        }
        if (board.findAnyMove() == null) {
            // Still no move: shuffle again.
            enterShuffle()
            return
        }
        enterIdle()
    }

    private fun enterShuffle() {
        val from = board.shuffle()
        if (from == null) {
            // Nothing could be shuffled: end the level on the objective's current state.
            enterLevelEnd(objectiveMet())
            return
        }
        shuffleFrom = from
        frameEvents.add(CandyEvent.BoardShuffled)
        enterPhase(Phase.SHUFFLING, SHUFFLE_MS)
    }

    private fun bonusTick() {
        // Reaching 0 here always ends as a win, because BONUS is only entered after the objective
        // was met.
        if (movesLeft <= 0) {
            enterLevelEnd(true)
            return
        }
        movesLeft -= 1
        val cell = board.randomPlainCandy()
        // A stripe is put on a random plain candy and cleared on its own, which fires it as a
        // beam; its cascade runs back through settle, which returns to BONUS while moves remain.
        if (cell == null) {
            // No plain candy to convert: bank this move's bonus and tick again.
            score += SCORE_BONUS_MOVE
            checkStars()
            frameEvents.add(CandyEvent.BonusMoveFired(movesLeft, -1))
            enterPhase(Phase.BONUS, BONUS_TICK_MS)
            return
        }
        val p = board.pieces[cell]!!
        p.special = if (random.nextBoolean()) CandyBoard.Special.STRIPED_H else CandyBoard.Special.STRIPED_V
        frameEvents.add(CandyEvent.BonusMoveFired(movesLeft, cell))
        chain = 1
        beginClearWave(linkedSetOf(cell), emptySet(), null, SCORE_BONUS_MOVE, big = false, tierHint = 0,
            manual = emptyList())
    }

    private fun enterLevelEnd(won: Boolean) {
        pendingWin = won
        // Results are recorded when LEVEL_END starts, not when it finishes, so the grace period
        // doesn't delay saving. A loss records 0 stars.
        progress.recordResult(level.id, score, if (won) starsEarned else 0, won)
        enterPhase(Phase.LEVEL_END, LEVEL_END_GRACE_MS)
    }

    private fun finishLevel() {
        // Long.MAX_VALUE keeps phaseElapsedMs below the duration for good, so advance never runs
        // again for this game.
        phaseDurationMs = Long.MAX_VALUE // terminal: stop consuming frames
        if (pendingWin) {
            won = true
            frameEvents.add(CandyEvent.LevelWon(score, starsEarned))
        } else {
            lost = true
            frameEvents.add(CandyEvent.LevelLost(score))
        }
    }

    /**
     * Turn a wave of matches into special creations plus a clear set. Each group's special is decided
     * from its shape, placed on a plain candy cell, and kept out of the clear; activations then expand
     * the kill set ([CandyBoard.expandClearSet]).
     */
    private fun beginMatchWave(groups: List<CandyBoard.MatchGroup>, playerWave: Boolean) {
        val seeds = LinkedHashSet<Int>()
        val createSet = HashSet<Int>()
        creations.clear()
        var createBonus = 0
        var emitIdx = 0
        for (g in groups) {
            seeds.addAll(g.cells)
            // Shape rules by priority: a run of 5 or more makes a color bomb, any T/L crossing
            // makes a wrapped candy, a run of 4 makes a stripe. A horizontal run gives a vertical
            // stripe and a vertical run a horizontal one.
            val special = when {
                g.maxRunLen >= 5 -> CandyBoard.Special.COLOR_BOMB
                g.intersections.isNotEmpty() -> CandyBoard.Special.WRAPPED
                g.maxRunLen >= 4 -> if (g.longestHorizontal) CandyBoard.Special.STRIPED_V else CandyBoard.Special.STRIPED_H
                else -> null
            } ?: continue
            // Creation-cell priority: the player's swapped cells (a moved piece) > a T/L intersection
            // for wrapped > the longest run's middle > anywhere in the group.
            val cands = buildList {
                // swapB comes before swapA, so when both moved cells are in the group the special
                // lands where the dragged-to piece sits.
                if (playerWave && g.cells.contains(swapB)) add(swapB)
                if (playerWave && g.cells.contains(swapA)) add(swapA)
                if (special == CandyBoard.Special.WRAPPED) addAll(g.intersections)
                // For a run of 4 cells the middle index is 4 / 2 = 2, the third cell.
                add(g.longestRunCells[g.longestRunCells.size / 2])
                addAll(g.cells)
            }
            // Only a plain candy may host the new special, so existing specials and ingredients
            // are never overwritten; with none available the group creates nothing.
            val cell = cands.firstOrNull { c ->
                val p = board.pieces[c] ?: return@firstOrNull false
                p.kind == CandyBoard.PieceKind.CANDY && p.special == CandyBoard.Special.NONE
            } ?: continue
            // A color bomb has no color; commitClear gives it board.colors[0].
            val color = if (special == CandyBoard.Special.COLOR_BOMB) null else g.color
            creations.add(Creation(cell, special, color))
            createSet.add(cell)
            createBonus += when (special) {
                CandyBoard.Special.COLOR_BOMB -> SCORE_CREATE_BOMB
                CandyBoard.Special.WRAPPED -> SCORE_CREATE_WRAPPED
                else -> SCORE_CREATE_STRIPED
            }
            frameEvents.add(CandyEvent.SpecialCreated(special, cell, color, emitIdx++))
        }
        // Creation cells are passed as forcedPassthrough, which keeps them out of the clear so
        // commitClear can place the new piece there.
        beginClearWave(seeds, createSet, null, createBonus, big = false, tierHint = 0, manual = emptyList())
    }

    /** Detect a player combo pair from the two swapped ids (read before any clearing). */
    private fun detectCombo(): Combo? {
        fun striped(p: CandyBoard.Piece) =
            p.special == CandyBoard.Special.STRIPED_H || p.special == CandyBoard.Special.STRIPED_V

        val pa = board.pieces[swapA] ?: return null
        val pb = board.pieces[swapB] ?: return null
        if (pa.kind != CandyBoard.PieceKind.CANDY || pb.kind != CandyBoard.PieceKind.CANDY) return null
        val abomb = pa.special == CandyBoard.Special.COLOR_BOMB
        val bbomb = pb.special == CandyBoard.Special.COLOR_BOMB
        return when {
            abomb && bbomb -> Combo.BB
            (abomb || bbomb) -> {
                val other = if (abomb) pb else pa
                when {
                    other.special == CandyBoard.Special.STRIPED_H || other.special == CandyBoard.Special.STRIPED_V -> Combo.BS
                    other.special == CandyBoard.Special.WRAPPED -> Combo.BW
                    other.color != null -> Combo.BP
                    else -> null
                }
            }
            // At least one side must be plain for no combo; past this point both sides are striped
            // or wrapped, so "neither striped" means two wrapped candies.
            pa.special == CandyBoard.Special.NONE || pb.special == CandyBoard.Special.NONE -> null
            striped(pa) && striped(pb) -> Combo.SS
            (!striped(pa) && !striped(pb)) -> Combo.WW
            else -> Combo.SW
        }
    }

    private fun fireCombo(combo: Combo) {
        val pa = board.pieces[swapA]!!
        val pb = board.pieces[swapB]!!
        val kindA = pa.special
        val kindB = pb.special
        // The bomb cell is swapA when it holds the color bomb, otherwise swapB.
        val bombCell = if (kindA == CandyBoard.Special.COLOR_BOMB) swapA else swapB
        val otherCell = if (bombCell == swapA) swapB else swapA
        val other = board.pieces[otherCell]!!
        // Line-based combos centre on swapB, the cell the piece moved into.
        val acol = CandyBoard.colOf(swapB)
        val arow = CandyBoard.rowOf(swapB)

        if (combo == Combo.BB) {
            frameEvents.add(CandyEvent.ComboFired(CandyBoard.Special.COLOR_BOMB, CandyBoard.Special.COLOR_BOMB, swapB, 4))
            frameEvents.add(CandyEvent.SpecialActivated(CandyBoard.Special.COLOR_BOMB, swapA, 0))
            frameEvents.add(CandyEvent.SpecialActivated(CandyBoard.Special.COLOR_BOMB, swapB, 1))
            // Clear every candy and touch every open cell's jelly; cascades fall and resolve.
            val all = (0..63).filter { board.cells[it] == CandyBoard.CellState.OPEN && board.pieces[it]?.kind == CandyBoard.PieceKind.CANDY }.toSet()
            val jellyTouch = (0..63).filter { board.cells[it] == CandyBoard.CellState.OPEN }.toSet()
            // BB skips beginClearWave, so its clear styles are written here directly.
            clearStyleByCell.clear()
            for (c in jellyTouch) clearStyleByCell[c] = ClearStyle.BOMB
            startClearing(all, jellyTouch, SCORE_COMBO_BB, big = true, tierHint = 4)
            return
        }

        val seeds = LinkedHashSet<Int>()
        val manual = ArrayList<CandyBoard.Activation>()
        var bonus = 0
        var forceColor: CandyBoard.CandyColor? = null
        var big = false
        var tier = 0
        when (combo) {
            Combo.SS -> {
                // Specials are stripped before the clear so the cleared pieces don't fire again
                // during expansion.
                pa.special = CandyBoard.Special.NONE
                pb.special = CandyBoard.Special.NONE
                val row = board.rowCells(arow)
                val col = board.colCells(acol)
                seeds.addAll(row); seeds.addAll(col); seeds.add(swapA)
                manual.add(CandyBoard.Activation(swapB, CandyBoard.Special.STRIPED_H, row, 0))
                manual.add(CandyBoard.Activation(swapB, CandyBoard.Special.STRIPED_V, col, 1))
                bonus = SCORE_COMBO_SS
                frameEvents.add(CandyEvent.ComboFired(kindA, kindB, swapB, 1))
            }
            Combo.SW -> {
                pa.special = CandyBoard.Special.NONE
                pb.special = CandyBoard.Special.NONE
                var n = 0
                // SW hits the three rows and three columns around swapB, skipping any off the
                // board; with swapB on an edge only two rows or columns are hit.
                for (d in -1..1) if (arow + d in 0..7) {
                    val row = board.rowCells(arow + d)
                    seeds.addAll(row)
                    manual.add(CandyBoard.Activation(CandyBoard.idx(acol, arow + d), CandyBoard.Special.STRIPED_H, row, n++))
                }
                for (d in -1..1) if (acol + d in 0..7) {
                    val col = board.colCells(acol + d)
                    seeds.addAll(col)
                    manual.add(CandyBoard.Activation(CandyBoard.idx(acol + d, arow), CandyBoard.Special.STRIPED_V, col, n++))
                }
                seeds.add(swapA); seeds.add(swapB)
                bonus = SCORE_COMBO_SW
                frameEvents.add(CandyEvent.ComboFired(kindA, kindB, swapB, 2))
            }
            Combo.WW -> {
                pa.special = CandyBoard.Special.NONE
                pb.special = CandyBoard.Special.NONE
                val cells = board.squareCells(swapB, 2)
                seeds.addAll(cells); seeds.add(swapA); seeds.add(swapB)
                manual.add(CandyBoard.Activation(swapB, CandyBoard.Special.WRAPPED, cells, 0))
                // WW blasts twice: once now and again from settle once gravity is quiet.
                pendingBlastCenter = swapB
                bonus = SCORE_COMBO_WW
                frameEvents.add(CandyEvent.ComboFired(kindA, kindB, swapB, 2))
            }
            Combo.BP -> {
                // BP passes the other piece's color as preferColor; expandClearSet decides the
                // rest.
                forceColor = other.color
                seeds.add(bombCell); seeds.add(otherCell)
                big = true; tier = 0
                bonus = 0
            }
            Combo.BS -> {
                val color = other.color!!
                // The bomb loses its special first; then same-color plain candies become random
                // stripes. All of that precedes the fire.
                board.pieces[bombCell]!!.special = CandyBoard.Special.NONE
                var n = 0
                val same = board.cellsOfColor(color)
                for (c in same) {
                    val q = board.pieces[c]!!
                    if (q.special == CandyBoard.Special.NONE) {
                        q.special = if (random.nextBoolean()) CandyBoard.Special.STRIPED_H else CandyBoard.Special.STRIPED_V
                        frameEvents.add(CandyEvent.SpecialCreated(q.special, c, color, n++))
                    }
                }
                seeds.add(bombCell); seeds.add(otherCell); seeds.addAll(same)
                manual.add(CandyBoard.Activation(bombCell, CandyBoard.Special.COLOR_BOMB, same, 0))
                bonus = SCORE_COMBO_BS
                big = true; tier = 2
                frameEvents.add(CandyEvent.ComboFired(kindA, kindB, bombCell, 3))
            }
            Combo.BW -> {
                val color = other.color!!
                board.pieces[bombCell]!!.special = CandyBoard.Special.NONE
                other.special = CandyBoard.Special.NONE
                val same = board.cellsOfColor(color)
                seeds.add(bombCell); seeds.add(otherCell); seeds.addAll(same)
                manual.add(CandyBoard.Activation(bombCell, CandyBoard.Special.COLOR_BOMB, same, 0))
                // The second bomb color is picked from the other board colors; with no other color
                // it is null and no second wave runs.
                pendingBombColor = board.colors.filter { it != color }.randomOrNull(random)
                bonus = SCORE_COMBO_BW
                big = true; tier = 2
                frameEvents.add(CandyEvent.ComboFired(kindA, kindB, bombCell, 3))
            }
            Combo.BB -> {} // handled above
        }
        // Natural matches on the swapped board join the kill set.
        val naturals = board.findMatches()
        for (g in naturals) seeds.addAll(g.cells)
        beginClearWave(seeds, emptySet(), forceColor, bonus, big, tier, manual)
    }

    /**
     * Expand a kill set (seeds + manual activations + whatever specials they set off), record each
     * cell's clear style, emit activation events and enter CLEARING.
     */
    private fun beginClearWave(
        initPop: Set<Int>,
        forcedPassthrough: Set<Int>,
        preferColor: CandyBoard.CandyColor?,
        wavePts: Int,
        big: Boolean,
        tierHint: Int,
        manual: List<CandyBoard.Activation>,
    ) {
        val exp = board.expandClearSet(initPop, forcedPassthrough, preferColor)
        // Record each activation's cells so beams/blasts/bombs render with the right style.
        clearStyleByCell.clear()
        var activationBonus = 0
        for (a in (manual + exp.activations)) {
            val style = when (a.special) {
                CandyBoard.Special.COLOR_BOMB -> ClearStyle.BOMB
                CandyBoard.Special.WRAPPED -> ClearStyle.BLAST
                CandyBoard.Special.STRIPED_H -> ClearStyle.BEAM_H
                CandyBoard.Special.STRIPED_V -> ClearStyle.BEAM_V
                CandyBoard.Special.NONE -> ClearStyle.POP
            }
            // A later activation that hits the same cell overwrites the earlier style.
            clearStyleByCell[a.index] = style
            for (c in a.cellsHit) clearStyleByCell[c] = style
        }
        // Emit activations with final ordering (manual first, then expansion order).
        val ordered = ArrayList<CandyEvent>()
        // Manual activations take indices 0 up to manual.size - 1 and expansion ones come after
        // them, so the event order matches firing order.
        manual.forEachIndexed { i, a -> ordered.add(CandyEvent.SpecialActivated(a.special, a.index, i)) }
        for (a in exp.activations) ordered.add(CandyEvent.SpecialActivated(a.special, a.index, manual.size + a.orderIndex))
        frameEvents.addAll(ordered)
        activationBonus += exp.activations.sumOf {
            when (it.special) {
                CandyBoard.Special.COLOR_BOMB -> SCORE_FIRE_BOMB
                CandyBoard.Special.WRAPPED -> SCORE_FIRE_WRAPPED
                CandyBoard.Special.STRIPED_H, CandyBoard.Special.STRIPED_V -> SCORE_FIRE_STRIPED
                CandyBoard.Special.NONE -> 0
            }
        }
        // Any color bomb set off during expansion makes the clear use the longer animation.
        val totalBig = big || exp.activations.any { it.special == CandyBoard.Special.COLOR_BOMB }
        val tier = tierHint
        startClearing(exp.clearSet, exp.touched, wavePts + activationBonus, big = totalBig, tierHint = tier)
    }

    private fun startClearing(clearSet: Set<Int>, touched: Set<Int>, bonus: Int, big: Boolean, tierHint: Int) {
        // Creations alone still count as a wave, since they must be placed at commit.
        if (clearSet.isEmpty() && creations.isEmpty()) {
            // Nothing to clear or create: go straight to gravity.
            clearingCells = emptySet()
            touchedCells = emptySet()
            startFalling()
            return
        }
        clearingCells = clearSet
        // Jelly cracks where the clear touched — applied at commit.
        touchedCells = touched
        val jellyTouched = touched.count { board.jelly[it] > 0 }
        // The chain multiplies cell and jelly points but not the bonus. At chain 3, 12 cells and 2
        // jelly give (720 + 100) * 3 + bonus = 2460 + bonus.
        val pts = (clearSet.size * SCORE_CANDY + jellyTouched * SCORE_JELLY) * chain.coerceAtLeast(1) + bonus
        score += pts
        checkStars()
        frameEvents.add(CandyEvent.WaveCleared(clearSet.size, chain, pts, clearSet.toList()))
        val naturalTier = naturalTier(clearSet.size)
        val tier = maxOf(tierHint, naturalTier)
        // A tier event fires only when the tier goes up within one cascade; enterIdle sets the
        // tier back to 0.
        if (tier > maxTierThisCascade) {
            maxTierThisCascade = tier
            frameEvents.add(CandyEvent.ComboTier(tier, chain))
        }
        enterPhase(Phase.CLEARING, if (big) CLEAR_BIG_MS else CLEAR_MS)
    }

    /** Combo tier 0..4 from chain length and wave size. */
    private fun naturalTier(waveSize: Int): Int = when {
        chain >= 5 -> 4
        chain == 4 -> 3
        chain == 3 -> 2
        // A wave of 10 or more cells reaches tier 1 even with no chain.
        chain == 2 || waveSize >= 10 -> 1
        else -> 0
    }

    private fun commitClear() {
        // Creation cells were kept out of clearingCells, so placing them next doesn't race the
        // nulling above.
        for (c in clearingCells) board.pieces[c] = null
        // Recorded creations are placed now as brand-new special pieces.
        for (cr in creations) {
            val color = cr.color ?: board.colors[0] // color bomb: fallback color
            board.pieces[cr.cell] = board.newCandy(color, cr.special)
        }
        creations.clear()
        // Jelly crack: one layer off wherever the clear touched.
        for (c in touchedCells) if (board.jelly[c] > 0) {
            board.jelly[c] -= 1
            frameEvents.add(CandyEvent.JellyCleared(c, board.jelly[c]))
        }
        clearingCells = emptySet()
        touchedCells = emptySet()
        startFalling()
    }

    private fun startFalling() {
        // Cells with no fall entry stay null, so the renderer draws them at rest.
        fallInfoArray.fill(null)
        fallSerial++
        ingredientSpawnedThisPass = false
        val falls = board.applyGravity { col, topSegment -> spawnPiece(col, topSegment) }
        var maxEnd = 0L
        for (f in falls) {
            val dist = CandyBoard.rowOf(f.dest) - f.fromRow
            // Fall time is 110 * sqrt(rows). 1 row gives 110ms, 4 rows 220ms, and 0.2 rows 49ms,
            // raised to 60.
            val dur = (FALL_ROW1_MS * sqrt(dist)).toInt().coerceIn(FALL_MIN_MS, FALL_MAX_MS)
            val delay = f.stagger * FALL_STAGGER_MS
            fallInfoArray[f.dest] = FallInfo(f.fromRow, delay, dur)
            maxEnd = maxOf(maxEnd, (delay + dur).toLong())
        }
        // With no falls the duration is 0, so update moves on to settle in the same frame.
        enterPhase(Phase.FALLING, maxEnd)
    }

    /**
     * Next piece entering from the top of [col]. For an Ingredients objective an ingredient may come
     * instead: only at spawn columns, only in a top segment, at most one per gravity pass, below the
     * requested total and max-on-board, and at 50% odds while more than 8 moves remain.
     */
    private fun spawnPiece(col: Int, topSegment: Boolean): CandyBoard.Piece {
        val obj = level.objective
        if (obj is CandyLevels.Objective.Ingredients && topSegment && !ingredientSpawnedThisPass) {
            if (col in level.spawnCols &&
                ingredientsSpawned < obj.count &&
                board.ingredientsOnBoard() < obj.maxOnBoard &&
                (movesLeft <= 8 || random.nextInt(2) == 0)
            ) {
                ingredientsSpawned++
                ingredientSpawnedThisPass = true
                frameEvents.add(CandyEvent.IngredientSpawned(col))
                return board.newIngredient(sprite = random.nextInt(INGREDIENT_SPRITES))
            }
        }
        return board.newCandy()
    }

    // ------------------------------------------------------------------ objectives / stars

    private fun objectiveMet(): Boolean = when (val obj = level.objective) {
        is CandyLevels.Objective.ScoreTarget -> score >= obj.target
        is CandyLevels.Objective.ClearJelly -> jellyRemaining == 0
        is CandyLevels.Objective.Ingredients -> ingredientsExited >= obj.count
    }

    private fun checkStars() {
        val now = starsEarned
        // Each star gets its own event in order even when a single wave crosses several
        // thresholds.
        while (starsReported < now) {
            starsReported += 1
            frameEvents.add(CandyEvent.StarReached(starsReported))
        }
    }

    private enum class Combo { SS, SW, WW, BP, BS, BW, BB }

    /** Timing and scoring constants. */
    companion object {
        const val SWAP_MS = 180L
        const val SWAP_FAIL_MS = 340L
        const val SWAP_FAIL_FORWARD = 0.45f // forward lean of a failed swap, in cells
        const val CLEAR_MS = 280L
        const val CLEAR_BIG_MS = 520L
        const val FALL_ROW1_MS = 110f
        const val FALL_MIN_MS = 60
        const val FALL_MAX_MS = 450
        const val FALL_STAGGER_MS = 25
        const val SHUFFLE_MS = 650L
        const val BONUS_TICK_MS = 320L
        const val LEVEL_END_GRACE_MS = 400L

        /** Score table. */
        const val SCORE_CANDY = 60
        const val SCORE_JELLY = 50
        const val SCORE_CREATE_STRIPED = 120
        const val SCORE_CREATE_WRAPPED = 200
        const val SCORE_CREATE_BOMB = 400
        const val SCORE_FIRE_STRIPED = 120
        const val SCORE_FIRE_WRAPPED = 240
        const val SCORE_FIRE_BOMB = 500
        const val SCORE_COMBO_SS = 300
        const val SCORE_COMBO_SW = 600
        const val SCORE_COMBO_WW = 800
        const val SCORE_COMBO_BS = 1200
        const val SCORE_COMBO_BW = 1500
        const val SCORE_COMBO_BB = 3000
        const val SCORE_INGREDIENT_EXIT = 1000
        const val SCORE_BONUS_MOVE = 500

        /** Number of ingredient sprite variants. */
        const val INGREDIENT_SPRITES = 3
    }
}
