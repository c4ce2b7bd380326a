package com.dorsalio.deltaclient.gui.wordsearch

import kotlin.random.Random

/**
 * Client-side word-search engine. The grid is generated here from the injectable [random]; it only
 * depends on `kotlin.random.Random`.
 */
class WordSearchGame(
    val cols: Int,
    val rows: Int,
    pool: List<String>,
    wordCount: Int,
    private val random: Random = Random,
) {
    /** A single letter position. */
    data class Cell(val col: Int, val row: Int)

    /** A snapshot of one solved word and where its letters sit on the grid. */
    class FoundRun(
        val word: String,
        /** In selection order for found words, in placement order for words revealed by [solve]. */
        val cells: List<Cell>,
        val colorIndex: Int,
    )

    /** True once every placed word has been solved. */
    val complete: Boolean get() = foundCount == words.size

    /** Number of solved words so far. */
    val foundCount get() = foundByWord.size

    // ── Public state ────────────────────────────────────────────────────────────────────────────

    val grid: Array<CharArray> = Array(rows) { CharArray(cols) }

    /** word → where its run sits, in the order words were found. */
    private val foundByWord = LinkedHashMap<String, FoundRun>()

    /** word → its on-grid cells, in placement order (used by [solve]). */
    private val placementCells = HashMap<String, List<Cell>>()

    /** Cells belonging to any solved word (fast "is this part of a found word?" lookup). */
    val foundCells: MutableSet<Cell> = mutableSetOf()

    /** The placed words, sorted. */
    val words: List<String>

    init {
        // ── Place random words into the grid without conflicting with already-placed letters ────
        val placed = mutableListOf<String>()
        // Shuffling first, then a stable sort by length, keeps the longest-first order but
        // randomizes words of equal length.
        val shuffled = pool.shuffled(random)
            .sortedByDescending { it.length } // Place longest words first.
        for (word in shuffled) {
            if (placed.size >= wordCount) break
            if (tryPlace(word)) placed.add(word)
        }
        words = placed.sorted()

        // ── Fill remaining cells with random letters from the placed words ──────────────────────
        val bag = placed.joinToString("")
        if (bag.isNotEmpty()) for (r in 0 until rows) for (c in 0 until cols) {
            // Filler letters are drawn only from the placed words' letters; if no word was placed
            // the bag is empty and the cells are left unfilled.
            if (grid[r][c] == EMPTY) grid[r][c] = bag[random.nextInt(bag.length)]
        }
    }

    /** Tries to fit [word] into the grid in a random direction. Returns true on success. */
    private fun tryPlace(word: String): Boolean {
        val len = word.length
        // Filter directions so the word can physically fit.
        val fitting = DIRECTIONS.filter { (dc, dr) ->
            !((dc != 0 && len > cols) || (dr != 0 && len > rows))
        }
        // A word longer than both cols and rows fits in no direction and is skipped.
        if (fitting.isEmpty()) return false
        repeat(PLACE_ATTEMPTS) {
            val (dc, dr) = fitting[random.nextInt(fitting.size)]
            val startCol = when (dc) {
                -1 -> len - 1 + random.nextInt(cols - len + 1)
                1 -> random.nextInt(cols - len + 1)
                else -> random.nextInt(cols)
            }
            val startRow = when (dr) {
                -1 -> len - 1 + random.nextInt(rows - len + 1)
                1 -> random.nextInt(rows - len + 1)
                else -> random.nextInt(rows)
            }
            // Check for conflicts.
            var fits = true
            for (i in 0 until len) {
                val ch = grid[startRow + dr * i][startCol + dc * i]
                // Crossing words may share a cell only when the letters agree.
                if (ch == EMPTY || ch == word[i]) continue
                fits = false; break
            }
            // A conflict only ends this attempt; the grid is written only after the whole run is
            // checked.
            if (!fits) return@repeat
            for (i in 0 until len) {
                grid[startRow + dr * i][startCol + dc * i] = word[i]
            }
            // Record placement.
            placementCells[word] = (0 until len).map { Cell(startCol + dc * it, startRow + dr * it) }
            return true
        }
        // After PLACE_ATTEMPTS conflicting tries the word is dropped, so fewer than wordCount
        // words may be placed.
        return false
    }

    // ── Selection + checking ────────────────────────────────────────────────────────────────────

    /** All runs found so far, in find order (for rendering). */
    val foundRuns: Collection<FoundRun> get() = foundByWord.values

    /** The run for [word], or null if it isn't solved yet. */
    fun runFor(word: String): FoundRun? = foundByWord[word]

    /**
     * Reveals every word that hasn't been solved yet. Placed words are highlighted directly from
     * their recorded cells, so no word-finding (or forward/reverse handling) is needed here.
     */
    fun solve() {
        for (word in words) {
            if (word in foundByWord) continue
            val cells = placementCells[word] ?: continue
            // colorIndex equals the count of runs already found, so indices run 0, 1, 2 in find
            // order.
            foundByWord[word] = FoundRun(word, cells, foundByWord.size)
            foundCells.addAll(cells)
        }
    }

    /**
     * Checks a player-selected run. Returns the newly-found word (recorded), or null if nothing
     * new matched. The word is read in selection order; a reverse drag still matches because
     * exact or exact-reverse matches are accepted.
     */
    fun tryFind(cells: List<Cell>): FoundRun? {
        // Single cells are ignored, so one-letter words can never be found by selection.
        if (cells.size < 2) return null
        val readForward = cells.map { grid[it.row][it.col] }.joinToString("")
        val readReverse = readForward.reversed()
        for (word in words) {
            if (word in foundByWord) continue
            // Matching is by letters only, so a selection spelling the word elsewhere on the grid
            // also counts.
            if (word == readForward || word == readReverse) {
                // The cells are copied so later changes to the caller's list do not alter the
                // stored run.
                val run = FoundRun(word, cells.toList(), foundByWord.size)
                foundByWord[word] = run
                foundCells.addAll(cells)
                return run
            }
        }
        return null
    }

    companion object {
        private const val PLACE_ATTEMPTS = 400
        private const val EMPTY = '\u0000'

        // (dx, dy): right, left, down, up, down-right, up-right, down-left, up-left.
        private val DIRECTIONS: List<Pair<Int, Int>> = listOf(
            1 to 0, -1 to 0, 0 to 1, 0 to -1,
            1 to 1, 1 to -1, -1 to 1, -1 to -1,
        )
    }
}
