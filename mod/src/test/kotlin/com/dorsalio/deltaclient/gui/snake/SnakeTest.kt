package com.dorsalio.deltaclient.gui.snake

import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import kotlin.math.sign

class SnakeTest {
    @Test
    fun `steering the snake onto the egg eats it`() {
        val host = StandInHost.start()
        openFromMenu(host, "Ekans (Snake)")
        val keys = mapOf((0 to -1) to GLFW.GLFW_KEY_UP, (0 to 1) to GLFW.GLFW_KEY_DOWN, (-1 to 0) to GLFW.GLFW_KEY_LEFT, (1 to 0) to GLFW.GLFW_KEY_RIGHT)
        var heading = 1 to 0
        host.key(GLFW.GLFW_KEY_RIGHT)
        val deadline = System.currentTimeMillis() + 15_000
        var eaten = false
        while (!eaten && System.currentTimeMillis() < deadline) {
            val d = host.renderScreen()
            eaten = d.any { it.text == "ᴇɢɢѕ 1" }
            // The egg's shell is drawn first, then the head cell eight fills later.
            val e = d.indexOfFirst { it.color == 0xFFF2EBD7.toInt() }
            val dx = (d[e].x1 - 3 - d[e + 8].x1) / 10
            val dy = (d[e].y1 - 1 - d[e + 8].y1) / 10
            if (!eaten && heading.first * dx + heading.second * dy <= 0) {
                heading = if (heading.first != 0) 0 to (if (dy != 0) dy.sign else 1) else (if (dx != 0) dx.sign else 1) to 0
                host.key(keys.getValue(heading))
            }
            Thread.sleep(15)
        }
        assertTrue(eaten, "the eggs counter shows the egg")
        host.client().method_1507(null)
    }
}
