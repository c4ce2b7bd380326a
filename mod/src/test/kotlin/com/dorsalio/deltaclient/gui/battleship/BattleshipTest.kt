/*
 * Plays Battleship through BattleshipScreen in two ways: against a local trainer opened from the
 * game menu, and at an online table fed by BsMatchStartPacket, BsEventBatchPacket and
 * BsMatchEndPacket. The local test reads screen.devState() as JSON to wait on phase, turn and
 * input flags, and clicks the target grid using the geometry that state reports. The online test
 * runs a BsGame alongside as the server side and feeds its events to the screen. It then checks
 * that the fleet the screen sends back is accepted by that game.
 */
package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.games.battleship.BsAction
import com.dorsalio.deltaclient.games.battleship.BsGame
import com.dorsalio.deltaclient.gui.gamemenu.openFromMenu
import com.dorsalio.deltaclient.network.battleship.BsActionPacket
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchEndPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStartPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchEndReason
import com.dorsalio.deltaclient.network.uno.UnoRosterEntry
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_339
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class BattleshipTest {
    @Test
    fun `a local game against a trainer places fleets, takes my shot and the trainer's reply`() {
        val host = StandInHost.start()
        val screen = openFromMenu(host, "Battleship") as BattleshipScreen
        // The opponent card is found as the drawn fill exactly 92 wide and 104 high, and is
        // clicked 5 px inside its corner.
        val card = host.renderScreen().first { it.kind == "fill" && it.x2 - it.x1 == 92 && it.y2 - it.y1 == 104 }
        host.click(card.x1 + 5.0, card.y1 + 5.0)
        // Buttons are found by their text, and the play button's text is compared against its key
        // string as it stands.
        for (label in listOf("deltaclient.ui.battleship.play", "Randomize", "Ready")) {
            val button = screen.children().first { it.method_25369().string == label }
            host.click(button.method_46426() + 2.0, button.method_46427() + 2.0)
        }
        fun state(): JsonObject = JsonParser.parseString(screen.devState()).asJsonObject
        // Renders and sleeps 20 ms per round for up to 500 rounds, about 10 s, and returns true as
        // soon as the check passes.
        fun waitFor(check: (JsonObject) -> Boolean) = (0 until 500).any { host.renderScreen(); Thread.sleep(20); check(state()) }
        assertTrue(waitFor { it["phase"].asString == "AWAIT_SHOT" && it["awaitingMe"].asBoolean && !it["inputBlocked"].asBoolean }, "my turn comes")
        // targetGrid starts with the grid's x, y and cell size, and the click lands in the middle
        // of its first cell.
        val (x, y, cell) = state()["targetGrid"].asJsonArray.map { it.asInt }
        host.click(x + cell / 2.0, y + cell / 2.0)
        // The turn passes as soon as the shot is taken, with no wait.
        assertEquals(1, state()["currentSeat"].asInt, "the shot is taken and the turn passes")
        assertTrue(waitFor { it["currentSeat"].asInt == 0 }, "the trainer fires back")
        host.client().method_1507(null)
    }

    @Test
    fun `an online table follows the server and sends the fleet placed`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        val id = UUID.randomUUID()
        val game = BsGame(2, 5L)
        val roster = listOf(UnoRosterEntry("Player", UUID.randomUUID(), null, false), UnoRosterEntry("Rival", UUID.randomUUID(), null, false))
        host.deliver(BsMatchStartPacket(id, 0, 2, 60_000, 30_000, roster))
        val screen = host.client().field_1755 as BattleshipScreen
        // The events the game has produced so far are redacted for seat 0 and sent with the game's
        // current decisionSerial.
        host.deliver(BsEventBatchPacket(id, 0, game.drainEvents().map { it.redactFor(0) }, game.decisionSerial))

        val deadline = System.currentTimeMillis() + 5_000
        // Keeps pressing Randomize and Ready, with a render between rounds, until an action packet
        // goes out or 5 s pass.
        while (host.sent().none { it is BsActionPacket } && System.currentTimeMillis() < deadline) {
            host.renderScreen()
            for (label in listOf("Randomize", "Ready")) {
                val button = screen.children().first { it.method_25369().string == label }
                host.click(button.method_46426() + 2.0, button.method_46427() + 2.0)
            }
            Thread.sleep(20)
        }
        // single fails the test unless exactly one action packet was sent across all rounds.
        val action = host.sent().filterIsInstance<BsActionPacket>().single()
        assertEquals(id, action.matchId)
        // Submitting the sent action for seat 0 of the local game checks the placement against the
        // game's own rules.
        assertTrue(action.action is BsAction.PlaceFleet && game.submit(0, action.action), "the server accepts the fleet sent")

        host.deliver(BsMatchEndPacket(id, UnoMatchEndReason.PLAYER_LEFT, 0))
        host.renderScreen()
        // After the end packet, the quit button must be among the children with field_22764 set.
        assertTrue(screen.children().any { it.method_25369().string == "deltaclient.ui.battleship.quit" && (it as class_339).field_22764 }, "the end shows the way out")
        host.client().method_1507(null)
    }
}
