/*
 * Opens the pinball screen from the game menu and checks the launch. Charging the plunger with
 * space and letting go launches the ball, and that turns on the ball saver. The saver is detected
 * as text drawn in colour 0x2FC7D9.
 */
package com.dorsalio.deltaclient.gui.pinball

import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class PinballTest {
    @Test
    fun `a charged plunger launches the ball and arms the ball saver`() {
        val host = StandInHost.start()
        val screen = openFromMenu(host, "Pokémon Pinball")
        fun saverShown() = host.renderScreen().any { it.kind == "text" && it.color == 0x2FC7D9 }
        // This first space press only stages the ball, and a staged ball has no saver.
        host.key(GLFW.GLFW_KEY_SPACE)
        assertFalse(saverShown(), "a staged ball has no saver")
        screen.method_25404(GLFW.GLFW_KEY_SPACE, 0, 0)
        // Twenty frames about 20 ms apart give the plunger time to charge before the method_16803
        // call that follows.
        repeat(20) { host.renderScreen(); Thread.sleep(20) }
        screen.method_16803(GLFW.GLFW_KEY_SPACE, 0, 0)
        assertTrue(saverShown(), "the launched ball is saved for a while")
        host.client().method_1507(null)
    }
}
