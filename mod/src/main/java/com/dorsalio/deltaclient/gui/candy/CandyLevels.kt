/*
 * Defines a fixed, in-memory table of twenty puzzle levels and looks them up by number. Each
 * LevelDef pairs an eight-row text layout with a move limit, one of three objective kinds, a
 * colour count and three star score thresholds. Its optional exit and spawn column lists default
 * to all eight columns. LEVELS is built once, when the object is first accessed, and byId maps a
 * one-based number to an index in that list.
 */
package com.dorsalio.deltaclient.gui.candy

object CandyLevels {

    /**
     * Sealed, so a when over Objective can be exhaustive with its three cases; ScoreTarget and
     * Ingredients carry numbers, while ClearJelly carries none.
     */
    sealed interface Objective {
        data class ScoreTarget(val target: Int) : Objective
        data object ClearJelly : Objective
        /**
         * maxOnBoard is 2 when omitted; in LEVELS only level 20 lowers it to 1, while levels 8,
         * 12, 15 and 18 pass 2 explicitly and level 5 takes the default.
         */
        data class Ingredients(val count: Int, val maxOnBoard: Int = 2) : Objective
    }

    /**
     * A plain class rather than a data class, so two LevelDefs compare by identity, not by
     * contents. Every layout in LEVELS is eight strings of eight characters, matching the default
     * column lists 0 through 7. In every ScoreTarget level the first starScores entry equals the
     * target, and each level's three thresholds ascend, e.g. level 4 has a target of 8,000 and
     * stars at 8,000, 12,000 and 18,000.
     */
    class LevelDef(
        val id: Int,
        val layout: List<String>,
        val moveLimit: Int,
        val objective: Objective,
        val colorCount: Int,
        val starScores: IntArray,
        val exitCols: List<Int> = (0..7).toList(),
        val spawnCols: List<Int> = (0..7).toList(),
    )

    /**
     * Eight rows of eight dots; only level 1 uses it, and the other levels spell their rows out.
     */
    private val OPEN_BOARD: List<String> = List(8) { "........" }

    /**
     * Ids run 1 to 20 in list order, which byId relies on: byId(3) reads index 2, byId(0) clamps
     * index -1 to 0 and returns level 1, and byId(99) clamps 98 to 19 and returns level 20. Only
     * level 5 narrows spawnCols, to columns 2 through 5, and only levels 5 and 8 narrow exitCols.
     */
    val LEVELS: List<LevelDef> = listOf(
        LevelDef(1, OPEN_BOARD, 20, Objective.ScoreTarget(2_000), 5, intArrayOf(2_000, 4_000, 7_000)),
        LevelDef(
            2,
            listOf("xx....xx", "x......x", "........", "........", "........", "........", "x......x", "xx....xx"),
            18, Objective.ScoreTarget(5_000), 5, intArrayOf(5_000, 8_000, 12_000)
        ),
        LevelDef(
            3,
            listOf("........", "........", "..1111..", "..1111..", "..1111..", "..1111..", "........", "........"),
            20, Objective.ClearJelly, 5, intArrayOf(3_000, 6_000, 10_000)
        ),
        LevelDef(
            4,
            listOf("........", "...##...", "...##...", "........", "........", "...##...", "...##...", "........"),
            18, Objective.ScoreTarget(8_000), 6, intArrayOf(8_000, 12_000, 18_000)
        ),
        LevelDef(
            5,
            listOf("........", "........", "........", "x......x", "x......x", "xx....xx", "xx....xx", "xxx..xxx"),
            22, Objective.Ingredients(2), 5, intArrayOf(4_000, 7_000, 11_000),
            exitCols = listOf(3, 4), spawnCols = listOf(2, 3, 4, 5)
        ),
        LevelDef(
            6,
            listOf("22....22", "22....22", "22.11.22", "22.11.22", "22.11.22", "22.11.22", "22....22", "22....22"),
            24, Objective.ClearJelly, 6, intArrayOf(6_000, 10_000, 15_000)
        ),
        LevelDef(
            7,
            listOf("........", ".x....x.", "........", "...xx...", "........", ".x....x.", "........", "........"),
            20, Objective.ScoreTarget(10_000), 6, intArrayOf(10_000, 15_000, 22_000)
        ),
        LevelDef(
            8,
            listOf("........", "..#..#..", "........", ".#....#.", "........", "..#..#..", "........", "........"),
            26, Objective.Ingredients(3, 2), 5, intArrayOf(5_000, 9_000, 14_000),
            exitCols = listOf(1, 6)
        ),
        LevelDef(
            9,
            listOf("#111111#", "1......1", "1......1", "1......1", "1......1", "1......1", "1......1", "#111111#"),
            24, Objective.ClearJelly, 5, intArrayOf(6_000, 10_000, 15_000)
        ),
        LevelDef(
            10,
            listOf("........", "x......x", "xx....xx", "xxx..xxx", "xxx..xxx", "xx....xx", "x......x", "........"),
            22, Objective.ScoreTarget(15_000), 5, intArrayOf(15_000, 20_000, 28_000)
        ),
        LevelDef(
            11,
            listOf("........", "........", "........", "........", "........", "........", "22222222", "22222222"),
            26, Objective.ClearJelly, 6, intArrayOf(8_000, 13_000, 19_000)
        ),
        LevelDef(
            12,
            listOf("........", "........", "...##...", "..####..", "..####..", "...##...", "........", "........"),
            30, Objective.Ingredients(4, 2), 5, intArrayOf(8_000, 13_000, 19_000)
        ),
        LevelDef(
            13,
            listOf(".111111.", "11111111", "11111111", "11111111", "11111111", "11111111", "11111111", ".111111."),
            26, Objective.ClearJelly, 6, intArrayOf(10_000, 16_000, 24_000)
        ),
        LevelDef(
            14,
            listOf("........", "........", "..#..#..", "..#..#..", "..#..#..", "..#..#..", "........", "........"),
            25, Objective.ScoreTarget(18_000), 5, intArrayOf(18_000, 24_000, 32_000)
        ),
        LevelDef(
            15,
            listOf("........", "........", "..2222..", "..2222..", "..2222..", "..2222..", "........", "........"),
            30, Objective.Ingredients(3, 2), 6, intArrayOf(9_000, 14_000, 20_000)
        ),
        LevelDef(
            16,
            listOf("........", "........", "..xxxx..", "..xxxx..", "..xxxx..", "..xxxx..", "........", "........"),
            24, Objective.ScoreTarget(20_000), 6, intArrayOf(20_000, 26_000, 34_000)
        ),
        LevelDef(
            17,
            listOf("#222222#", "2......2", "2......2", "2......2", "2......2", "2......2", "2......2", "#222222#"),
            30, Objective.ClearJelly, 6, intArrayOf(12_000, 18_000, 26_000)
        ),
        LevelDef(
            18,
            listOf("........", ".#....#.", "...##...", "........", ".#....#.", "...##...", "........", "........"),
            34, Objective.Ingredients(5, 2), 5, intArrayOf(10_000, 16_000, 23_000)
        ),
        LevelDef(
            19,
            listOf("........", "........", "........", "xxxxxxxx", "xxxxxxxx", "........", "........", "........"),
            24, Objective.ScoreTarget(22_000), 5, intArrayOf(22_000, 28_000, 36_000)
        ),
        LevelDef(
            20,
            listOf(".222222.", "22222222", "22222222", "22222222", "22222222", "22222222", "22222222", ".222222."),
            35, Objective.Ingredients(2, 1), 6, intArrayOf(15_000, 22_000, 30_000)
        ),
    )

    // Out-of-range ids are clamped to the first or last level.
    fun byId(id: Int): LevelDef = LEVELS[(id - 1).coerceIn(0, LEVELS.size - 1)]
}
