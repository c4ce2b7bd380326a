/*
 * Checks the Elite Four staff panel. After a true handshake, Elite4AdminStatePacket with a session
 * UUID and revision 3 opens Elite4AdminScreen listing leader Lance. The Refresh button sends one
 * action packet, and key 256 sends CLOSE. clearSent() empties the outbox at the start, so single()
 * counts only this test's packets.
 */
package com.dorsalio.deltaclient.gui.gyms

import com.dorsalio.deltaclient.network.gyms.Elite4AdminActionPacket
import com.dorsalio.deltaclient.network.gyms.Elite4AdminGym
import com.dorsalio.deltaclient.network.gyms.Elite4AdminLeader
import com.dorsalio.deltaclient.network.gyms.Elite4AdminStatePacket
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.util.smallCaps
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class Elite4AdminTest {
    @Test
    fun `the state packet opens the staff panel and its actions are sent`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        host.deliver(HandshakeResponsePacket(true))
        val session = UUID.randomUUID()
        val leader = Elite4AdminLeader("Lance", UUID.randomUUID(), 10, 7, 60L, true, emptyList())
        host.deliver(Elite4AdminStatePacket(session, 3, true, true, 1, listOf(Elite4AdminGym("dragon", "Dragon", false, true, listOf(leader))), emptyList(), true, true, "", false))
        assertTrue(host.client().field_1755 is Elite4AdminScreen)
        assertTrue(host.renderScreen().any { it.text == "Lance" })

        val refresh = host.renderScreen().first { it.text == smallCaps("Refresh") }
        // Clicks one pixel past the draw's x1 plus tx and y1 plus ty.
        host.click(refresh.x1 + refresh.tx + 1.0, refresh.y1 + refresh.ty + 1.0)
        val sent = host.sent().filterIsInstance<Elite4AdminActionPacket>().single()
        // The REFRESH action must carry the same session id and revision 3 as the state packet.
        assertEquals(listOf(session, 3, Elite4AdminActionPacket.REFRESH), listOf(sent.sessionId, sent.revision, sent.action))

        host.key(256)
        // last() is used because the REFRESH packet was already sent.
        assertEquals(Elite4AdminActionPacket.CLOSE, host.sent().filterIsInstance<Elite4AdminActionPacket>().last().action)
        host.client().method_1507(null)
    }
}
