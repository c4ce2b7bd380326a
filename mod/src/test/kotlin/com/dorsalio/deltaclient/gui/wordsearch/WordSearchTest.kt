/*
 * Solves one word in a Word Search opened from the game menu, using only what the screen draws.
 * Single-letter text draws are placed on an 11-pixel grid, and each word in the list is searched
 * for in all eight directions. The test then presses on the word's first cell, drags to its last
 * cell and releases, and the found-word counter must show one.
 */
package com.dorsalio.deltaclient.gui.wordsearch

import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WordSearchTest {
    @Test
    fun `dragging across a listed word finds it`() {
        val host = StandInHost.start()
        val screen = openFromMenu(host, "Word Search")
        val draws = host.renderScreen().filter { it.kind == "text" }
        // The grid is the single letters; the word list is the longer upper-case words.
        val letters = draws.filter { it.text.length == 1 }
        val x0 = letters.minOf { it.x1 }; val y0 = letters.minOf { it.y1 }
        // Column is (x1 − x0 + 5) / 11 and row is (y1 − y0) / 11. For example, a letter 22 to the
        // right of x0 lands in column 27 / 11 = 2.
        val grid = letters.associate { ((it.x1 - x0 + 5) / 11 to (it.y1 - y0) / 11) to it.text[0] }
        // NEW and SOLVE are dropped because they are upper-case labels, not listed words.
        val words = draws.map { it.text }.filter { it.length > 2 && it.all(Char::isUpperCase) } - setOf("NEW", "SOLVE")
        // Tries every start cell and each of the eight non-zero directions until a word reads
        // along one of them. firstNotNullOf throws if no word is found.
        val (start, end) = words.firstNotNullOf { word ->
            grid.keys.flatMap { s -> (-1..1).flatMap { dx -> (-1..1).map { dy -> s to (dx to dy) } } }
                .firstOrNull { (s, d) -> d != (0 to 0) && word.indices.all { i -> grid[s.first + d.first * i to s.second + d.second * i] == word[i] } }
                ?.let { (s, d) -> s to (s.first + d.first * (word.length - 1) to s.second + d.second * (word.length - 1)) }
        }
        // Maps a cell back to pixels as x0 − 2 + 11 times the column + 5. For example, column 2
        // gives x0 + 25.0, and rows work the same way.
        fun px(c: Pair<Int, Int>) = (x0 - 2 + c.first * 11 + 5.0) to (y0 - 2 + c.second * 11 + 5.0)
        host.click(px(start).first, px(start).second, 0)
        // The drag goes through method_25403 on the screen, between the press at the start cell
        // and the release at the end cell.
        screen.method_25403(px(end).first, px(end).second, 0, 0.0, 0.0)
        host.release(px(end).first, px(end).second, 0)
        assertTrue(host.renderScreen().any { it.text?.startsWith("ᴡᴏʀᴅѕ 1/") == true }, "the counter shows one found word")
        host.client().method_1507(null)
    }
}
