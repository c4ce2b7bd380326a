/*
 * Covers the two paths that open minigame screens: the game menu, opened with the key
 * "key.delta.gamemenu", and the server's OpenGameScreenPacket. openFromMenu presses the key, finds
 * the menu button by its label and clicks it. Each test maps a label or a MinigameId to the
 * expected screen class and checks the result with isInstance.
 */
package com.dorsalio.deltaclient.gui.gamemenu

import com.dorsalio.deltaclient.gui.battleship.BattleshipScreen
import com.dorsalio.deltaclient.gui.candy.CandyScreen
import com.dorsalio.deltaclient.gui.connect4.Connect4Screen
import com.dorsalio.deltaclient.gui.pinball.PinballScreen
import com.dorsalio.deltaclient.gui.smeargleslash.SmeargleSlashScreen
import com.dorsalio.deltaclient.gui.snake.SnakeScreen
import com.dorsalio.deltaclient.gui.tycoon.TycoonScreen
import com.dorsalio.deltaclient.gui.uno.UnoScreen
import com.dorsalio.deltaclient.gui.wordle.WordleScreen
import com.dorsalio.deltaclient.gui.wordsearch.WordSearchScreen
import com.dorsalio.deltaclient.network.minigame.MinigameId
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_437
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Opens the game menu with the dev key and clicks the button with this label; returns the screen it opened. */
fun openFromMenu(host: StandInHost, label: String): class_437 {
    // Each call begins with method_1507(null), so calls made in a loop all start alike.
    host.client().method_1507(null)
    host.press("key.delta.gamemenu")
    // One tick lets the pressed key be handled before field_1755 is read.
    host.tick(1)
    val menu = host.client().field_1755
    assertTrue(menu is GameMenuScreen)
    // The label must match exactly: first() throws when no child matches, so a renamed button
    // fails here.
    val button = menu!!.children().first { it.method_25369().string == label }
    // Clicks 2 pixels in from method_46426() and method_46427() of the button.
    host.click(button.method_46426() + 2.0, button.method_46427() + 2.0)
    // The !! fails when the click leaves no screen in field_1755.
    return host.client().field_1755!!
}

class GameMenuTest {
    @Test
    fun `the dev key opens the menu and each button opens its game`() {
        val host = StandInHost.start()
        val games = mapOf(
            "Word Search" to WordSearchScreen::class, "Ekans (Snake)" to SnakeScreen::class,
            "Pokémon Pinball" to PinballScreen::class, "Candy Rush" to CandyScreen::class,
            "Delta Wild! (Uno)" to UnoScreen::class, "Delta Tycoon (Monopoly)" to TycoonScreen::class,
            "Connect 4" to Connect4Screen::class, "Battleship" to BattleshipScreen::class,
            "Wordle" to WordleScreen::class, "Smeargle Slash (Mock)" to SmeargleSlashScreen::class,
        )
        for ((label, type) in games) {
            val screen = openFromMenu(host, label)
            assertTrue(type.isInstance(screen), "$label opened $screen")
            // Renders each opened game once, so a screen that throws while drawing fails the test.
            host.renderScreen()
        }
        host.client().method_1507(null)
    }
}

class OpenGameScreenTest {
    @Test
    fun `the server opens each game by its MinigameId, but not over an Adventure prompt`() {
        val host = StandInHost.start()
        val games = mapOf(
            MinigameId.WORD_SEARCH to WordSearchScreen::class, MinigameId.SNAKE to SnakeScreen::class,
            MinigameId.PINBALL to PinballScreen::class, MinigameId.CANDY to CandyScreen::class,
            MinigameId.UNO to UnoScreen::class, MinigameId.TYCOON to TycoonScreen::class,
            MinigameId.CONNECT4 to Connect4Screen::class, MinigameId.BATTLESHIP to BattleshipScreen::class,
            MinigameId.WORDLE to WordleScreen::class,
        )
        for ((id, type) in games) {
            // Cleared before each packet, so the check sees only the screen that this packet
            // opened.
            host.client().method_1507(null)
            host.deliver(com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket(id))
            assertTrue(type.isInstance(host.client().field_1755), "$id opened ${host.client().field_1755}")
        }
        val hub = com.dorsalio.deltaclient.gui.adventure.AdventureScreen(null)
        host.client().method_1507(hub)
        host.deliver(com.dorsalio.deltaclient.network.minigame.OpenGameScreenPacket(MinigameId.SNAKE))
        // With AdventureScreen open, a SNAKE request must leave that very instance shown, checked
        // by identity with ===.
        assertTrue(host.client().field_1755 === hub)
        host.client().method_1507(null)
    }
}
