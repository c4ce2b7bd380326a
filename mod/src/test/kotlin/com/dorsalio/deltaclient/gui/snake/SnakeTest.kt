/*
 * Tests Snake twice. The first test opens the game from the menu and steers with arrow keys,
 * reading the egg and head positions from each rendered frame. The second runs a seeded SnakeGame
 * on a hand-moved clock through three checks: the head entering a cell the tail leaves, a dropped
 * reverse, and a wall hit.
 */
package com.dorsalio.deltaclient.gui.snake

import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import kotlin.math.sign

class SnakeTest {
    @Test
    fun `steering the snake onto the egg eats it`() {
        val host = StandInHost.start()
        openFromMenu(host, "Ekans (Snake)")
        // Maps a unit heading (dx, dy) to its arrow key. Rows grow downward, so up is (0, -1).
        val keys = mapOf((0 to -1) to GLFW.GLFW_KEY_UP, (0 to 1) to GLFW.GLFW_KEY_DOWN, (-1 to 0) to GLFW.GLFW_KEY_LEFT, (1 to 0) to GLFW.GLFW_KEY_RIGHT)
        var heading = 1 to 0
        host.key(GLFW.GLFW_KEY_RIGHT)
        val deadline = System.currentTimeMillis() + 15_000
        var eaten = false
        // The 15 s deadline means a snake that never reaches the egg fails the assertion instead
        // of hanging.
        while (!eaten && System.currentTimeMillis() < deadline) {
            val d = host.renderScreen()
            eaten = d.any { it.text == "ᴇɢɢѕ 1" }
            // The egg's shell is drawn first, then the head cell eight fills later.
            val e = d.indexOfFirst { it.color == 0xFFF2EBD7.toInt() }
            // Distance in 10-pixel cells from head to egg, after taking off the shell's inset. For
            // example, an egg fill at x 153 and a head at x 100 give (153 - 3 - 100) / 10 = 5
            // cells to the right.
            val dx = (d[e].x1 - 3 - d[e + 8].x1) / 10
            val dy = (d[e].y1 - 1 - d[e + 8].y1) / 10
            // A dot product of zero or less means the egg is not ahead, so the snake turns onto
            // the other axis, toward the egg or by +1 when aligned. For example, heading (1, 0)
            // with dx = -2 and dy = 0 gives -2, so the snake turns to (0, 1).
            if (!eaten && heading.first * dx + heading.second * dy <= 0) {
                heading = if (heading.first != 0) 0 to (if (dy != 0) dy.sign else 1) else (if (dx != 0) dx.sign else 1) to 0
                host.key(keys.getValue(heading))
            }
            Thread.sleep(15)
        }
        assertTrue(eaten, "the eggs counter shows the egg")
        host.client().method_1507(null)
    }

    @Test
    fun `the head may take the cell the tail leaves, a reverse is dropped and the wall ends the run`() {
        val path = listOf(SnakeGame.Cell(12, 7), SnakeGame.Cell(11, 7), SnakeGame.Cell(11, 8))
        // Seeds 1 to 50 are tried until one places the egg off the planned path, so no egg is
        // eaten along it.
        val game = (1L..50L).map { SnakeGame(it) }.first { it.egg !in path }
        var now = 0L
        // Each step applies an optional turn and then runs two 80 ms updates. The path assertions
        // below expect this to move the head one cell.
        fun step(turn: SnakeGame.Direction? = null) { turn?.let(game::turn); repeat(2) { now += 80; game.update(now) } }
        game.update(now)
        // Turning left straight after the first update is a reverse into the body, so the run does
        // not start.
        game.turn(SnakeGame.Direction.LEFT)
        assertFalse(game.started, "reversing into the body does not start the run")
        step(SnakeGame.Direction.UP); step(SnakeGame.Direction.LEFT); step(SnakeGame.Direction.DOWN)
        assertEquals(path.last(), game.body.first())
        assertFalse(game.gameOver, "the tail moved away")
        step(SnakeGame.Direction.UP)
        assertEquals(SnakeGame.Direction.DOWN, game.direction, "an instant reverse is dropped")
        // The dropped reverse still moved the head down, to row 9, and HEIGHT - 10 more steps put
        // it on row HEIGHT - 1. The following step then reaches row HEIGHT.
        repeat(SnakeGame.HEIGHT - 10) { step() }
        assertFalse(game.gameOver)
        step()
        assertTrue(game.gameOver, "the next step leaves the board")
    }
}
