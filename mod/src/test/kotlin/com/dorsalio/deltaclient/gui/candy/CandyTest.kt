/*
 * Plays one move of Candy Rush: opens the game from the menu, rebuilds the candy grid from the
 * recorded texture blits, finds a neighbouring pair whose swap makes a line of three and clicks
 * both candies. It then waits for the move counter to drop from 20 to 19.
 */
package com.dorsalio.deltaclient.gui.candy

import com.cobblemon.mod.common.api.gui.blits
import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.math.roundToInt

class CandyTest {
    /**
     * True when cell c lies in a horizontal or vertical run of three equal entries; the start
     * offset s from -2 to 0 puts c at the end, middle or start of the run.
     */
    private fun line(g: Map<Pair<Int, Int>, String>, c: Pair<Int, Int>) = listOf(1 to 0, 0 to 1).any { (dx, dy) ->
        (-2..0).any { s -> (0..2).all { k -> g[c.first + dx * (s + k) to c.second + dy * (s + k)] == g[c] } }
    }

    @Test
    fun `a swap that lines up three candies is played and costs a move`() {
        val host = StandInHost.start()
        openFromMenu(host, "Candy Rush")
        // The clicked tile is the first fill drawn in this exact colour.
        val tile = host.renderScreen().first { it.kind == "fill" && it.color == 0xFF141820.toInt() }
        host.click(tile.x1 + 5.0, tile.y1 + 5.0)
        repeat(80) { host.renderScreen(); Thread.sleep(20) } // the level banner holds input for 1.4 s
        blits.clear()
        host.renderScreen()
        val candies = blits.filter { "experience_candy" in it.texture.toString() }
        // The grid pitch is the smallest gap between distinct candy x positions, which holds only
        // if two neighbouring columns are drawn.
        val step = candies.map { it.tx }.distinct().sorted().zipWithNext { a, b -> b - a }.min()
        // Each candy's position becomes a column and row index relative to the leftmost and
        // topmost candies.
        val at = candies.associateBy { ((it.tx - candies.minOf { c -> c.tx }) / step).roundToInt() to ((it.ty - candies.minOf { c -> c.ty }) / step).roundToInt() }
        val grid = at.mapValues { it.value.texture.toString() }
        // Tries each candy with its right and lower neighbour and swaps their textures in a copy;
        // first throws if no swap makes a line.
        val (a, b) = grid.keys.flatMap { a -> listOf(a.first + 1 to a.second, a.first to a.second + 1).map { a to it } }.first { (a, b) ->
            b in grid && grid.toMutableMap().apply { this[a] = grid.getValue(b); this[b] = grid.getValue(a) }.let { line(it, a) || line(it, b) }
        }
        host.click(at.getValue(a).tx.toDouble(), at.getValue(a).ty.toDouble())
        host.click(at.getValue(b).tx.toDouble(), at.getValue(b).ty.toDouble())
        val played = (0 until 50).any { Thread.sleep(20); host.renderScreen().any { it.text?.endsWith("  19") == true } }
        assertTrue(played, "20 moves became 19")
        host.client().method_1507(null)
    }
}
