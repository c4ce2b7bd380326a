/*
 * Checks the AdventureScreen hub that AdventureMenuStatePacket opens. Clicking the first card
 * sends an AdventureActionPacket, and two restrictions add cards. A run summary delivered while
 * chat is open waits until no screen is up. Each test first clears the screen, and ends by
 * deactivating its session.
 */
package com.dorsalio.deltaclient.gui.adventure

import com.dorsalio.deltaclient.network.adventure.AdventureActionPacket
import com.dorsalio.deltaclient.network.adventure.AdventureMenuStatePacket
import com.dorsalio.deltaclient.network.adventure.AdventureRestriction
import com.dorsalio.deltaclient.network.adventure.AdventureRunSummaryPacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import net.minecraft.class_408
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AdventureHubTest {
    private val host = StandInHost.start()

    @Test
    fun `the menu state opens the hub and a card sends its navigate action`() {
        // The handshake comes first, then any screen is cleared so the menu packet opens onto
        // nothing.
        host.deliver(HandshakeResponsePacket(true))
        host.client().method_1507(null)
        host.deliver(AdventureMenuStatePacket(active = true, sessionId = 7, page = 0))
        // The cast fails if the packet opened anything else.
        val screen = host.client().field_1755 as AdventureScreen
        // One render lays out the cards before the click.
        host.renderScreen()
        // The first hub card sits at the top-left of the content area.
        host.click((screen.field_22789 - 360) / 2 + 12 + 6.0, (screen.field_22790 - 230) / 2 + 26 + 6.0)
        val sent = host.sent().last() as AdventureActionPacket
        assertEquals(7, sent.sessionId)
        // The session id is echoed back, and the first card's action is 0.
        assertEquals(0, sent.action)
        host.deliver(AdventureMenuStatePacket(active = false, sessionId = 7))
    }

    @Test
    fun `the hub draws all six cards when the lab and the Rogue Path are both open`() {
        host.deliver(HandshakeResponsePacket(true))
        host.client().method_1507(null)
        // Both restrictions carry cap ids and empty text fields; the two extra labels are drawn
        // when both are present.
        host.deliver(AdventureMenuStatePacket(active = true, sessionId = 7, page = 0,
            restrictions = listOf(AdventureRestriction("cap:oaklab", "", ""), AdventureRestriction("cap:roguepath", "", ""))))
        val texts = host.renderScreen().mapNotNull { it.text() }
        assertTrue(texts.containsAll(listOf("Steven's Lab", "Leaderboard")), texts.toString())
        host.deliver(AdventureMenuStatePacket(active = false, sessionId = 7))
    }

    @Test
    fun `a run summary held behind the chat opens on the first tick with no screen up`() {
        // The summary arrives before any screen, and chat is then opened over it.
        host.deliver(AdventureRunSummaryPacket(active = true, summaryId = 3, outcome = "victory"))
        host.client().method_1507(class_408(""))
        host.deliver(AdventureMenuStatePacket(active = true, sessionId = 8, page = 30))
        // The menu state does not replace an open chat screen.
        assertTrue(host.client().field_1755 is class_408)
        host.client().method_1507(null)
        // With no screen up, one tick opens the held AdventureScreen.
        host.tick(1)
        assertTrue(host.client().field_1755 is AdventureScreen)
        host.deliver(AdventureRunSummaryPacket(active = false, summaryId = 3))
        host.deliver(AdventureMenuStatePacket(active = false, sessionId = 8))
        host.client().method_1507(null)
    }
}
