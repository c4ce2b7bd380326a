/*
 * Checks how wiki packets are routed. An open packet shows one of two landing screens, and page
 * replies are applied only when they answer the latest page requested. A speedtiers reply goes to
 * SpeedTiersState without changing the wiki's current page.
 */
package com.dorsalio.deltaclient.gui.wiki

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.speedtiers.SpeedTiersState
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.wiki.OpenWikiScreenPacket
import com.dorsalio.deltaclient.network.wiki.RequestWikiPagePacket
import com.dorsalio.deltaclient.network.wiki.WikiPagePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WikiPacketsTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }

    @Test
    fun `the wiki packets open the landing, answer the latest page asked for and keep speed tiers apart`() {
        host.client().method_1507(null)
        host.deliver(OpenWikiScreenPacket())
        val landing = host.client().field_1755
        // Either landing screen type passes the check. The failure message prints the screen that
        // was found.
        assertTrue(landing is WikiMainScreen || landing is WikiFullScreen, "$landing")
        host.client().method_1507(null)

        DeltaClient.openWikiPage("items")
        DeltaClient.openWikiPage("dungeons")
        // Both requests are sent in order, and only the latest one, dungeons, is applied.
        assertEquals(listOf("items", "dungeons"), host.sent().filterIsInstance<RequestWikiPagePacket>().map { it.pageId })
        host.deliver(WikiPagePacket("items", "{}", null))
        // The items reply is stale, so currentPageId stays null.
        assertNull(WikiState.currentPageId)
        host.deliver(WikiPagePacket("dungeons", "{}", null))
        assertEquals("dungeons", WikiState.currentPageId)
        assertTrue(host.client().field_1755 is WikiScreen)

        // The speedtiers reply stores its JSON in SpeedTiersState.pageJson and leaves WikiState on
        // dungeons.
        host.deliver(WikiPagePacket("speedtiers", "{\"tiers\":[]}", null))
        assertEquals("{\"tiers\":[]}", SpeedTiersState.pageJson)
        assertEquals("dungeons", WikiState.currentPageId)
    }
}
