/*
 * Defines small icons as arrays of strings, where '#' is a filled pixel and any other character is
 * empty, and paints them at one screen pixel per cell. width takes the longest row, so rows may
 * differ in length, and height is the row count. draw scans each row from left to right and merges
 * consecutive '#' cells into one filled rectangle, so it issues one fill per run instead of one
 * per pixel.
 */
package com.dorsalio.deltaclient.gui.wiki

import net.minecraft.class_332

/**
 * Small monochrome bitmap glyphs, drawn as filled pixel runs so they stay crisp.
 *
 * Each glyph is a grid of rows; '#' marks a filled cell.
 */
object WikiGlyphs {

    /**
     * Glyphs differ in size; for example, BOOK is 9x7 and CHEVRON_UP is 7x4.
     */
    val BOOK = arrayOf(
        "####.####",
        "#...#...#",
        "#...#...#",
        "#...#...#",
        "#...#...#",
        "#########",
        ".###.###."
    )
    val HOME = arrayOf(
        "....#....",
        "...###...",
        "..#####..",
        ".#######.",
        "#########",
        ".#######.",
        ".##...##.",
        ".##...##."
    )
    val BACK = arrayOf(
        "...#.....",
        "..##.....",
        ".#######.",
        "..##...##",
        "...#....#",
        "........#",
        ".......##",
        "..######."
    )
    val SEARCH = arrayOf(
        ".###....",
        "#...#...",
        "#...#...",
        "#...#...",
        ".###....",
        "....##..",
        ".....##.",
        "......#."
    )
    val CLOSE = arrayOf(
        "#.....#",
        "##...##",
        ".##.##.",
        "..###..",
        ".##.##.",
        "##...##",
        "#.....#"
    )
    val CHEVRON_LEFT = arrayOf(
        "...#",
        "..##",
        ".##.",
        "##..",
        ".##.",
        "..##",
        "...#"
    )
    val CHEVRON_RIGHT = arrayOf(
        "#...",
        "##..",
        ".##.",
        "..##",
        ".##.",
        "##..",
        "#..."
    )
    val CHEVRON_UP = arrayOf(
        "...#...",
        "..###..",
        ".##.##.",
        "##...##"
    )
    val CHEVRON_DOWN = arrayOf(
        "##...##",
        ".##.##.",
        "..###..",
        "...#..."
    )
    val CHECK = arrayOf(
        "......#",
        ".....##",
        "#...##.",
        "##.##..",
        ".###...",
        "..#...."
    )
    val BULB = arrayOf(
        "..###..",
        ".#####.",
        "#######",
        "#######",
        ".#####.",
        "..###..",
        "..###..",
        "...#..."
    )

    /**
     * maxOf throws on an empty array, so every glyph needs at least one row.
     */
    fun width(glyph: Array<String>): Int = glyph.maxOf { it.length }
    fun height(glyph: Array<String>): Int = glyph.size

    /** Draw a glyph's filled cells at (x, y), one 1‑px fill rect per horizontal run. */
    fun draw(g: class_332, glyph: Array<String>, x: Int, y: Int, color: Int) {
        for ((row, line) in glyph.withIndex()) {
            var col = 0
            while (col < line.length) {
                if (line[col] == '#') {
                    val start = col
                    // After this loop, col points just past the run and serves as the rectangle's
                    // exclusive right edge. In BOOK's first row, "####.####", this gives fills
                    // over x..x+4 and x+5..x+9.
                    while (col < line.length && line[col] == '#') col++
                    g.method_25294(x + start, y + row, x + col, y + row + 1, color)
                } else col++
            }
        }
    }
}
