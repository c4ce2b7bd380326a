/*
 * Holds the state and rules of an 8×8 match-three board: cell types and jelly come from the level
 * layout, and one piece per cell is kept in a flat row-major array addressed through idx, colOf
 * and rowOf. The caller's turn loop is expected to run findMatches to get groups, pass their cells
 * to expandClearSet to follow special-candy chains, remove the cleared pieces itself, then call
 * applyGravity to compact and refill columns. findAnyMove and shuffle keep the board playable.
 * Every random choice, from new candy colors to shuffle order, draws on the one injected Random,
 * so the same seed and calls give the same board.
 */
package com.dorsalio.deltaclient.gui.candy

import kotlin.random.Random

/**
 * Pure board logic for the candy minigame — no rendering.
 *
 * The 8×8 grid holds [Piece]s. Columns are split into vertical *segments* of
 * contiguous open cells; a falling piece never crosses a blocked cell or a
 * hole gap.
 *
 * All scans run in row-major order and the only randomness comes from [random].
 */
class CandyBoard(val level: CandyLevels.LevelDef, private val random: Random) {

    enum class CellState { OPEN, BLOCKED, HOLE }

    enum class Special { NONE, STRIPED_H, STRIPED_V, WRAPPED, COLOR_BOMB }

    enum class CandyColor(val sprite: String) {
        RARE("rare_candy"), XS("exp_candy_xs"), S("exp_candy_s"), XL("exp_candy_xl"),
        L("exp_candy_l"), M("exp_candy_m")
    }

    enum class PieceKind { CANDY, INGREDIENT }

    class Piece(
        val id: Long,
        val kind: PieceKind,
        val color: CandyColor?,
        var special: Special = Special.NONE,
        var armed: Boolean = false,
        val ingredientSprite: Int = 0
    )

    /**
     * One animation step. dest is the cell index the piece lands on. fromRow is the row it starts
     * from, negative for spawned pieces that begin above the segment. stagger is 0 for pieces that
     * only slide down and counts up for each spawn in a segment.
     */
    class Fall(val dest: Int, val fromRow: Float, val stagger: Int)

    /** A group of same-color runs that share at least one cell. */
    class MatchGroup(
        val cells: Set<Int>,
        val color: CandyColor,
        val maxRunLen: Int,
        /** Cells where a horizontal and a vertical run of this group cross. */
        val intersections: List<Int>,
        /** Cells of the group's longest run. */
        val longestRunCells: List<Int>,
        val longestHorizontal: Boolean
    )

    class Activation(
        /** The cell of the special piece that fires. */
        val index: Int,
        val special: Special,
        val cellsHit: List<Int>,
        /** Order in the chain (0,1,2…). */
        val orderIndex: Int
    )

    class Expansion(
        val clearSet: Set<Int>,
        val touched: Set<Int>,
        val activations: List<Activation>
    )

    /**
     * Indexed by idx(c, r). Only OPEN cells ever hold pieces or take part in matching, gravity and
     * clearing.
     */
    val cells = Array(SIZE) { CellState.OPEN }
    /** Jelly layers per cell (0/1/2). */
    val jelly = IntArray(SIZE)
    /** The piece in each cell, or null when empty. */
    val pieces = arrayOfNulls<Piece>(SIZE)
    /**
     * The first colorCount colors in declaration order. Because this property is declared above
     * the init block, it and nextPieceId are already set when fillInitial runs.
     */
    val colors = CandyColor.entries.take(level.colorCount)
    private var nextPieceId = 1L

    /** Contiguous vertical runs of open cells per column, top → bottom. */
    val segments: Array<List<IntRange>>

    /**
     * Reads one character per cell. '#' marks a blocked cell, 'x' a hole, and '1' or '2' sets the
     * jelly layers of an open cell. Any other character leaves an open cell with no jelly.
     */
    init {
        for (r in 0 until ROWS) {
            val line = level.layout[r]
            for (c in 0 until COLS) {
                val index = idx(c, r)
                when (line[c]) {
                    '#' -> cells[index] = CellState.BLOCKED
                    'x' -> cells[index] = CellState.HOLE
                    '1' -> jelly[index] = 1
                    '2' -> jelly[index] = 2
                }
            }
        }
        // Splits each column at every non-open cell. For example, a '#' at row 3 gives the
        // segments [0..2, 4..7].
        segments = Array(COLS) { c ->
            buildList {
                var r = 0
                while (r < ROWS) {
                    if (cells[idx(c, r)] == CellState.OPEN) {
                        val start = r
                        while (r < ROWS && cells[idx(c, r)] == CellState.OPEN) r++
                        add(start until r)
                    } else r++
                }
            }
        }
        // Runs last because it needs cells and segments to be complete.
        fillInitial()
    }

    fun open(c: Int, r: Int): Boolean =
        c in 0 until COLS && r in 0 until ROWS && cells[idx(c, r)] == CellState.OPEN

    /**
     * The default color is drawn only when the caller gives none. Every call uses up a new id,
     * even when the piece is thrown away.
     */
    fun newCandy(color: CandyColor = colors[random.nextInt(colors.size)], special: Special = Special.NONE) =
        // Color bombs are colorless.
        Piece(nextPieceId++, PieceKind.CANDY, if (special == Special.COLOR_BOMB) null else color, special)

    fun newIngredient(sprite: Int) = Piece(nextPieceId++, PieceKind.INGREDIENT, null, ingredientSprite = sprite)

    /** The bottom open cell of column [c], or null when the column has none. */
    fun exitCell(c: Int): Int? =
        segments[c].lastOrNull()?.let { idx(c, it.last) }

    /**
     * Skips blocked cells and holes but keeps empty open cells. expandClearSet later ignores the
     * cells that have no piece.
     */
    fun rowCells(r: Int): List<Int> =
        (0 until COLS).mapNotNull { c -> idx(c, r).takeIf { cells[it] == CellState.OPEN } }

    fun colCells(c: Int): List<Int> =
        (0 until ROWS).mapNotNull { r -> idx(c, r).takeIf { cells[it] == CellState.OPEN } }

    /** Open cells within a `(2*radius+1)²` square around [center] (wrapped-candy burst). */
    fun squareCells(center: Int, radius: Int): List<Int> {
        val cc = colOf(center);
        val cr = rowOf(center)
        val out = ArrayList<Int>()
        for (r in cr - radius..cr + radius)
            for (c in cc - radius..cc + radius)
                if (open(c, r)) out.add(idx(c, r))
        return out
    }

    /**
     * Color bombs have a null color and ingredients are excluded, so neither is ever a target
     * here.
     */
    fun cellsOfColor(color: CandyColor): List<Int> =
        (0 until SIZE).filter { cells[it] == CellState.OPEN && pieces[it]?.kind == PieceKind.CANDY && pieces[it]?.color == color }

    fun ingredientsOnBoard() = pieces.count { it?.kind == PieceKind.INGREDIENT }

    /**
     * These are wrapped candies that were hit once. They stay on the board, do not match, and are
     * left out of shuffles.
     */
    fun armedWrappedCells(): List<Int> =
        (0 until SIZE).filter { pieces[it]?.let { p -> p.special == Special.WRAPPED && p.armed } == true }

    /** Index of a random open plain candy, or null if there is none. */
    fun randomPlainCandy(): Int? {
        val candidates = (0 until SIZE).filter {
            cells[it] == CellState.OPEN && pieces[it]?.kind == PieceKind.CANDY && pieces[it]?.special == Special.NONE
        }
        // A random value is drawn only when at least one candidate exists.
        return if (candidates.isEmpty()) null else candidates[random.nextInt(candidates.size)]
    }

    // ── matching ──────────────────────────────────────────────────────────────

    /** Color used for matching at (c, r), or null; armed wrapped candies never match. */
    private fun matchColor(c: Int, r: Int): CandyColor? {
        if (!open(c, r)) return null
        val p = pieces[idx(c, r)] ?: return null
        if (p.kind != PieceKind.CANDY) return null
        // An armed wrapped candy breaks a run. Scanning past it gives null, which ends the current
        // run.
        if (p.special == Special.WRAPPED && p.armed) return null
        return p.color
    }

    /** Finds all match lines, merging runs that share a cell into single groups. */
    fun findMatches(): List<MatchGroup> {
        // The scans add horizontal runs before vertical ones. So when two runs tie for longest,
        // maxBy below picks the horizontal one.
        class Run(val cells: List<Int>, val horizontal: Boolean, val color: CandyColor)

        val runs = ArrayList<Run>()
        // Horizontal runs, scanned row by row.
        for (r in 0 until ROWS) {
            var c = 0
            while (c < COLS) {
                val color = matchColor(c, r)
                // Empty, blocked, ingredient and armed cells end any run and are skipped.
                if (color == null) { c++; continue }
                var e = c + 1
                while (e < COLS && matchColor(e, r) == color) e++
                if (e - c >= 3) runs.add(Run((c until e).map { idx(it, r) }, true, color))
                // Jumping to e means each maximal run is recorded once and never as overlapping
                // sub-runs.
                c = e
            }
        }
        // Vertical runs, scanned column by column.
        for (c in 0 until COLS) {
            var r = 0
            while (r < ROWS) {
                val color = matchColor(c, r)
                if (color == null) { r++; continue }
                var e = r + 1
                while (e < ROWS && matchColor(c, e) == color) e++
                if (e - r >= 3) runs.add(Run((r until e).map { idx(c, it) }, false, color))
                r = e
            }
        }
        if (runs.isEmpty()) return emptyList()

        // Union-find over runs that share a cell.
        val parent = IntArray(runs.size) { it }
        // Root lookup with path halving. Each step points a node at its grandparent, which keeps
        // later lookups short.
        fun find(x: Int): Int {
            var v = x; while (parent[v] != v) { parent[v] = parent[parent[v]]; v = parent[v] }; return v
        }
        val cellToRun = HashMap<Int, Int>()
        // The first run to claim a cell owns it in the map. Any later run covering the same cell
        // is merged into that run's set. For example, a horizontal run and a vertical run crossing
        // in an L or T shape become one group.
        for (i in runs.indices) for (cell in runs[i].cells) {
            val other = cellToRun[cell]
            if (other == null) cellToRun[cell] = i else parent[find(i)] = find(other)
        }
        val grouped = HashMap<Int, MutableList<Int>>()
        for (i in runs.indices) grouped.getOrPut(find(i)) { ArrayList() }.add(i)
        // Group order follows HashMap iteration, not board position.
        return grouped.values.map { members ->
            val cellSet = HashSet<Int>()
            val hCells = HashSet<Int>()
            val vCells = HashSet<Int>()
            for (m in members) {
                cellSet.addAll(runs[m].cells)
                if (runs[m].horizontal) hCells.addAll(runs[m].cells) else vCells.addAll(runs[m].cells)
            }
            val longestRun = members.maxBy { runs[it].cells.size }
            MatchGroup(
                cells = cellSet,
                color = runs[longestRun].color,
                maxRunLen = runs[longestRun].cells.size,
                intersections = hCells.filter { it in vCells },
                longestRunCells = runs[longestRun].cells,
                longestHorizontal = runs[longestRun].horizontal
            )
        }
    }

    /**
     * Expands seed cells through special-candy chain reactions: a striped candy
     * sweeps its whole row or column, a wrapped candy bursts its 1-ring and is
     * armed on the first hit (cleared if already armed), and a color bomb hits
     * every cell of the most common remaining color (or of [forcedBombColor] for
     * the first bomb). Ingredients and protected cells are neither cleared nor
     * expanded.
     */
    fun expandClearSet(
        seeds: Collection<Int>,
        protected: Set<Int>,
        forcedBombColor: CandyColor? = null
    ): Expansion {
        // Breadth-first. The order of activations follows the order in which special pieces are
        // dequeued.
        val queue = ArrayDeque(seeds)
        val visited = HashSet<Int>()
        val clearSet = LinkedHashSet<Int>()
        val activations = ArrayList<Activation>()
        var order = 0
        var bombOverride = forcedBombColor
        while (queue.isNotEmpty()) {
            val index = queue.removeFirst()
            // Out-of-range, non-open and already visited indices are dropped here. A cell reached
            // by several blasts is handled once, so chains always end.
            if (index !in 0 until SIZE || cells[index] != CellState.OPEN || !visited.add(index)) continue
            val piece = pieces[index] ?: continue
            // Ingredients, empty cells and protected cells are still added to visited, so they
            // appear in touched even though they are never cleared.
            if (piece.kind == PieceKind.INGREDIENT || index in protected) continue
            when (piece.special) {
                Special.NONE -> clearSet.add(index)
                Special.STRIPED_H -> {
                    clearSet.add(index)
                    // The hit list includes this cell, but it is already visited and is skipped
                    // when dequeued.
                    val hit = rowCells(rowOf(index))
                    activations.add(Activation(index, Special.STRIPED_H, hit, order++))
                    queue.addAll(hit)
                }
                Special.STRIPED_V -> {
                    clearSet.add(index)
                    val hit = colCells(colOf(index))
                    activations.add(Activation(index, Special.STRIPED_V, hit, order++))
                    queue.addAll(hit)
                }
                Special.WRAPPED -> {
                    val hit = squareCells(index, 1)
                    activations.add(Activation(index, Special.WRAPPED, hit, order++))
                    queue.addAll(hit)
                    // On the first hit the candy only becomes armed and stays on the board, while
                    // its 3×3 burst still spreads. On a later hit in another expansion it is
                    // cleared. Within one expansion it cannot be hit twice because of visited.
                    if (piece.armed) clearSet.add(index) else piece.armed = true
                }
                Special.COLOR_BOMB -> {
                    clearSet.add(index)
                    // The most common color is counted outside the cells already queued for
                    // clearing at this moment. So the result depends on how far the chain has
                    // spread before this bomb is dequeued.
                    val target = bombOverride ?: mostCommonColor(clearSet)
                    // Only the first bomb reached uses the forced color. Later bombs pick by
                    // count.
                    bombOverride = null
                    // When no candy colors remain, the bomb still clears itself and records an
                    // activation with no hits.
                    val hit = target?.let { cellsOfColor(it) } ?: emptyList()
                    activations.add(Activation(index, Special.COLOR_BOMB, hit, order++))
                    queue.addAll(hit)
                }
            }
        }
        return Expansion(clearSet, visited, activations)
    }

    /** The most frequent candy color among open cells outside [exclude]. */
    private fun mostCommonColor(exclude: Set<Int>): CandyColor? {
        val counts = HashMap<CandyColor, Int>()
        for (i in 0 until SIZE) {
            if (i in exclude || cells[i] != CellState.OPEN) continue
            val p = pieces[i] ?: continue
            if (p.kind != PieceKind.CANDY) continue
            val color = p.color ?: continue
            counts[color] = (counts[color] ?: 0) + 1
        }
        // Ties between colors are settled by HashMap iteration order.
        return counts.maxByOrNull { it.value }?.key
    }

    // ── gravity ───────────────────────────────────────────────────────────────

    /**
     * Two-pointer compaction per segment; vacated top cells are refilled with
     * pieces from [spawner], placed above the segment.
     * Returns the fall animations to play (start row carries the spawn offset).
     */
    fun applyGravity(spawner: (col: Int, pickColor: Boolean) -> Piece): List<Fall> {
        // Columns are processed left to right and segments top to bottom. This sets the order of
        // spawner calls and so which random values each new piece uses.
        val falls = ArrayList<Fall>()
        for (c in 0 until COLS) {
            for ((segIndex, seg) in segments[c].withIndex()) {
                // write marks the lowest free row and read scans upward. Pieces keep their
                // relative order, and no piece leaves its segment.
                var write = seg.last
                var read = seg.last
                while (read >= seg.first) {
                    val piece = pieces[idx(c, read)]
                    if (piece != null) {
                        if (write != read) {
                            pieces[idx(c, write)] = piece
                            pieces[idx(c, read)] = null
                            // Trace for a segment of rows 0..4 with rows 2 and 4 empty. The piece
                            // at row 3 moves to 4, row 1 moves to 3, and row 0 moves to 2, which
                            // leaves write at 1.
                            falls.add(Fall(idx(c, write), read.toFloat(), 0))
                        }
                        write--
                    }
                    read--
                }
                // Rows (seg.first..write) are empty now — refill from above.
                val spawnCount = write - seg.first + 1
                var stagger = 0
                var r = write
                while (r >= seg.first) {
                    // Only the column's topmost segment passes true. Lower segments, which sit
                    // below a blocked cell or hole, are refilled as well but pass false.
                    pieces[idx(c, r)] = spawner(c, segIndex == 0)
                    falls.add(Fall(idx(c, r), (r - spawnCount).toFloat(), stagger++))
                    r--
                }
            }
        }
        return falls
    }

    // ── move generation ───────────────────────────────────────────────────────

    /** Would placing [color] at (c, r) form a 3-run with the cells to its left or above? */
    private fun createsPrematch(c: Int, r: Int, color: CandyColor): Boolean =
        matchColor(c - 1, r) == color && matchColor(c - 2, r) == color ||
                matchColor(c, r - 1) == color && matchColor(c, r - 2) == color

    private fun fillInitial() {
        // Refill the whole board until it has at least one move, up to 50 attempts.
        var attempts = 0
        // Every attempt overwrites every open cell and uses up new piece ids.
        do {
            attempts++
            for (r in 0 until ROWS) for (c in 0 until COLS) {
                if (cells[idx(c, r)] != CellState.OPEN) continue
                pieces[idx(c, r)] = null
                // Try a few colors to keep the seed board free of prematches.
                var color = colors[random.nextInt(colors.size)]
                var tries = 0
                // After 20 redraws the last color is kept even if it forms a run.
                while (tries++ < 20 && createsPrematch(c, r, color)) color = colors[random.nextInt(colors.size)]
                pieces[idx(c, r)] = newCandy(color)
            }
        } while (findAnyMove() == null && attempts < 50)
        // Still no move: plant one.
        if (findAnyMove() == null) forceMove()
    }

    /**
     * Plants a guaranteed move: overwrites a four-cell cluster with colors that
     * allow one swap to form a match, keeping the first placement that does not
     * already contain a match.
     */
    private fun forceMove() {
        // Starts at r = 1 so that the cell above the middle of the row exists.
        for (r in 1 until ROWS) for (c in 0..COLS - 3) {
            if (!open(c, r) || !open(c + 1, r) || !open(c + 2, r) || !open(c + 1, r - 1)) continue
            // Shape: A B A with A above B — swapping B up completes the row.
            val cellsHere = intArrayOf(idx(c, r), idx(c + 1, r), idx(c + 2, r), idx(c + 1, r - 1))
            for (a in colors) for (b in colors) {
                if (a == b) continue
                val backup = cellsHere.map { it to pieces[it] }
                pieces[idx(c, r)] = newCandy(a)
                pieces[idx(c + 1, r)] = newCandy(b)
                pieces[idx(c + 2, r)] = newCandy(a)
                pieces[idx(c + 1, r - 1)] = newCandy(a)
                // findMatches scans the whole board. A pair is therefore also rejected when the
                // planted cluster lines up with neighbouring candies, or when a match already
                // exists elsewhere on the board.
                if (findMatches().isEmpty()) return // keep — no match pre-formed
                // Restores the four previous pieces before trying the next color pair. The ids
                // used by the rejected candies are not reused.
                for ((cell, piece) in backup) pieces[cell] = piece
            }
        }
    }

    /**
     * Checks only the full row line and the full column line through i, each on its own. An L
     * shape counts only if one of its arms alone reaches 3. Off-board and non-matching cells
     * return null, which stops each walk.
     */
    private fun matchAt(i: Int): Boolean {
        val c = colOf(i);
        val r = rowOf(i)
        val color = matchColor(c, r) ?: return false
        var run = 1
        var x = c - 1; while (matchColor(x, r) == color) { run++; x-- }
        x = c + 1; while (matchColor(x, r) == color) { run++; x++ }
        if (run >= 3) return true
        run = 1
        var y = r - 1; while (matchColor(c, y) == color) { run++; y-- }
        y = r + 1; while (matchColor(c, y) == color) { run++; y++ }
        return run >= 3
    }

    /** Swaps that are valid without forming a match: a color bomb with a candy, or two specials. */
    private fun alwaysValidSwap(a: Piece, b: Piece): Boolean = when {
        a.kind != PieceKind.CANDY || b.kind != PieceKind.CANDY -> false
        a.special == Special.COLOR_BOMB || b.special == Special.COLOR_BOMB -> true
        a.special == Special.NONE || b.special == Special.NONE -> false  // a special needs one of its own to combo with
        else -> true
    }

    /** Deterministic row-major scan for the first legal swap, or null. */
    /** Exchanges the pieces of two cells. */
    fun swapPieces(a: Int, b: Int) {
        val t = pieces[a]; pieces[a] = pieces[b]; pieces[b] = t
    }

    fun findAnyMove(): Pair<Int, Int>? {
        for (r in 0 until ROWS) for (c in 0 until COLS) {
            if (!open(c, r)) continue
            val i = idx(c, r)
            val pi = pieces[i] ?: continue
            // Testing only the right and down neighbours still covers every adjacent pair exactly
            // once. The returned pair therefore always has i before j in row-major order.
            for (dir in 0..1) { // right, then down
                val c2 = c + (1 - dir);
                val r2 = r + dir
                if (!open(c2, r2)) continue
                val j = idx(c2, r2)
                val pj = pieces[j] ?: continue
                if (alwaysValidSwap(pi, pj)) return i to j
                // This is a trial swap on the live array, undone two lines below. The board is the
                // same after the call.
                pieces[i] = pj; pieces[j] = pi
                val hit = matchAt(i) || matchAt(j)
                pieces[i] = pi; pieces[j] = pj
                if (hit) return i to j
            }
        }
        return null
    }

    /**
     * Rearranges the movable candies (all open candies except armed wrapped ones).
     * Returns, for every cell, the index its piece came from, or null when fewer
     * than two candies can move.
     */
    fun shuffle(): IntArray? {
        // Ingredients, empty cells and armed wrapped candies stay where they are.
        val movable = (0 until SIZE).filter {
            val p = pieces[it]
            cells[it] == CellState.OPEN && p != null && p.kind == PieceKind.CANDY && !(p.special == Special.WRAPPED && p.armed)
        }
        if (movable.size < 2) return null
        val original = movable.associateWith { pieces[it]!! }
        var perm = movable
        // Redraw until nothing pre-matches and a move exists, up to 60 tries.
        for (attempt in 0 until 60) {
            perm = movable.shuffled(random)
            // The piece at position k goes to cell movable[k] and comes from cell perm[k]. The
            // original map keeps the pieces safe while cells are overwritten.
            movable.indices.forEach { k -> pieces[movable[k]] = original[perm[k]] }
            if (findMatches().isEmpty() && findAnyMove() != null) break
        }
        val from = IntArray(SIZE) { it }
        // Non-movable cells map to themselves. For example, with movable [3, 5, 9] and perm [9, 3,
        // 5], cell 3 takes the piece from cell 9, so from[3] = 9.
        movable.indices.forEach { k -> from[movable[k]] = perm[k] }
        return from
    }

    companion object {
        const val COLS = 8
        const val ROWS = 8
        const val SIZE = COLS * ROWS

        /**
         * Row-major indexing. idx(2, 3) = 26, and colOf(26) = 2, rowOf(26) = 3.
         */
        fun idx(c: Int, r: Int) = r * COLS + c
        fun colOf(index: Int) = index % COLS
        fun rowOf(index: Int) = index / COLS
    }
}
