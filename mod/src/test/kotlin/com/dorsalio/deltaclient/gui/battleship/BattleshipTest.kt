package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BattleshipTest {
    @Test
    fun `a local game against a trainer places fleets, takes my shot and the trainer's reply`() {
        val host = StandInHost.start()
        val screen = openFromMenu(host, "Battleship") as BattleshipScreen
        val card = host.renderScreen().first { it.kind == "fill" && it.x2 - it.x1 == 92 && it.y2 - it.y1 == 104 }
        host.click(card.x1 + 5.0, card.y1 + 5.0)
        for (label in listOf("deltaclient.ui.battleship.play", "Randomize", "Ready")) {
            val button = screen.children().first { it.method_25369().method_10851() == label }
            host.click(button.method_46426() + 2.0, button.method_46427() + 2.0)
        }
        fun state(): JsonObject = JsonParser.parseString(screen.devState()).asJsonObject
        fun waitFor(check: (JsonObject) -> Boolean) = (0 until 500).any { host.renderScreen(); Thread.sleep(20); check(state()) }
        assertTrue(waitFor { it["phase"].asString == "AWAIT_SHOT" && it["awaitingMe"].asBoolean && !it["inputBlocked"].asBoolean }, "my turn comes")
        val (x, y, cell) = state()["targetGrid"].asJsonArray.map { it.asInt }
        host.click(x + cell / 2.0, y + cell / 2.0)
        assertEquals(1, state()["currentSeat"].asInt, "the shot is taken and the turn passes")
        assertTrue(waitFor { it["currentSeat"].asInt == 0 }, "the trainer fires back")
        host.client().method_1507(null)
    }
}
