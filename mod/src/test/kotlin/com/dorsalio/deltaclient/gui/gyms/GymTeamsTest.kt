/*
 * Checks the gym teams screen. A state packet with leader Brock and three slots opens
 * GymTeamsScreen. Choosing Brock and then "Regular" sends LOAD_TEAM for the saved link and shows a
 * loading text, which goes away when a GymTeamsTeamPacket for that link arrives. The "+ Add team"
 * box sends SET_TEAM for a pokepast.es link but sends nothing for a link on another host.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.network.gyms.GymTeamsActionPacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsLeader
import com.dorsalio.deltaclient.network.gyms.GymTeamsMember
import com.dorsalio.deltaclient.network.gyms.GymTeamsStatePacket
import com.dorsalio.deltaclient.network.gyms.GymTeamsTeamPacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class GymTeamsTest {
    @Test
    fun `state and team packets fill the slots, a pasted link is sent and a refused one is not`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        host.deliver(HandshakeResponsePacket(true))
        val session = UUID.randomUUID()
        val link = "https://pokepast.es/abc"
        // Brock's slots hold the link first and then two empty strings.
        host.deliver(GymTeamsStatePacket(session, 4, true, true, 1, true, listOf(GymTeamsLeader("Brock", emptyList(), listOf(link, "", ""))), "", false))
        assertTrue(host.client().field_1755 is GymTeamsScreen)
        fun clickText(match: (String) -> Boolean) = host.renderScreen().first { it.text != null && match(it.text) }.let { host.click(it.x1 + it.tx + 1.0, it.y1 + it.ty + 1.0) }
        fun actions() = host.sent().filterIsInstance<GymTeamsActionPacket>()

        clickText { it == "Brock" }
        clickText { it == "Regular" }
        // The last action's action and url pair is turned into a list, and it must be LOAD_TEAM
        // with the saved link.
        assertEquals(listOf(GymTeamsActionPacket.LOAD_TEAM, link), actions().map { it.action to it.url }.last().toList())
        assertTrue(host.renderScreen().any { it.text == "Loading team…" })
        // The team packet answers with the same session and link, and after it the loading text is
        // no longer drawn.
        host.deliver(GymTeamsTeamPacket(session, link, "", listOf(GymTeamsMember("cobblemon:onix", emptyList(), false, "", "")), 0))
        assertFalse(host.renderScreen().any { it.text == "Loading team…" })

        clickText { it == smallCaps("+ Add team") }
        host.type("https://example.com/team")
        // Key 257 is pressed after typing; for the example.com link no SET_TEAM is sent.
        host.key(257)
        assertTrue(actions().none { it.action == GymTeamsActionPacket.SET_TEAM })
        // Key 256 is pressed before the box is opened again for the second try.
        host.key(256)
        clickText { it == smallCaps("+ Add team") }
        host.type("https://pokepast.es/new")
        host.key(257)
        val set = actions().last()
        // The new link goes to slot 1, the first empty entry in Brock's slot list.
        assertEquals(listOf(GymTeamsActionPacket.SET_TEAM, "Brock", 1, "https://pokepast.es/new"), listOf(set.action, set.leader, set.slot, set.url))
        host.client().method_1507(null)
    }
}
