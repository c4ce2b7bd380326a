/*
 * Drives the bftestmenu client command through StandInHost after an accepted handshake. The
 * server's test-menu access packet decides whether the command is refused, with result 0, or runs,
 * with result 1. The first test opens an AdventureScreen pane and checks that closing it sends
 * nothing to the server and posts a "[Test menu]" chat line. The second checks that a dialogue
 * entry turns the dialogue HUD on.
 */
package com.dorsalio.deltaclient.gui.adventure.testmenu

import com.dorsalio.deltaclient.gui.adventure.AdventureScreen
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudState
import com.dorsalio.deltaclient.network.adventure.AdventureTestMenuAccessPacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class TestMenusTest {
    @Test
    fun `bftestmenu is refused without the server's grant, then opens an offline pane that reports in chat`() {
        val host = StandInHost.start()
        host.deliver(HandshakeResponsePacket(true))
        host.client().method_1507(null)
        host.deliver(AdventureTestMenuAccessPacket(false))
        assertEquals(0, host.clientCommand("bftestmenu stats-stats"))
        host.deliver(AdventureTestMenuAccessPacket(true))
        assertEquals(1, host.clientCommand("bftestmenu stats-stats"))
        // The open screen is checked only after 20 ticks have run.
        host.tick(20)
        assertTrue(host.client().field_1755 is AdventureScreen)
        // Both counts are taken before the key press, so the checks after it see only what the
        // close produced.
        val sent = host.sent().size
        val messages = host.client().field_1724.messages.size
        // Escape closes the pane; its close action is swallowed and described in chat.
        host.key(256)
        assertEquals(sent, host.sent().size)
        assertTrue(host.client().field_1724.messages.drop(messages).any { it.string.startsWith("[Test menu]") })
    }

    @Test
    fun `a test dialogue page reaches the dialogue HUD through the receivers the start registers`() {
        val host = StandInHost.start()
        host.deliver(HandshakeResponsePacket(true))
        host.deliver(AdventureTestMenuAccessPacket(true))
        assertEquals(1, host.clientCommand("bftestmenu run-dialogue-line"))
        // DialogueHudState.active is read after five ticks, by which time the page has passed
        // through the receivers registered at start.
        host.tick(5)
        assertTrue(DialogueHudState.active)
    }
}
