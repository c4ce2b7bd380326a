/*
 * Checks that quest and fusion state packets open their screens and that closing them follows
 * session ids. The host field sends a true handshake response before any test packet. fusion()
 * builds a FusionMenuStatePacket on PAGE_LAB in which only the active flag and the session id
 * vary.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuActionPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStateV2Packet
import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class EntralinkFactionsTest {
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }
    private val client get() = host.client()

    private fun fusion(active: Boolean, session: Int) = FusionMenuStatePacket(active, session, FusionMenuStatePacket.PAGE_LAB, "t", "Team", 5L,
        emptyList(), null, emptyList(), "", false, 100, 0, emptyList(), "", false)

    @Test
    fun `quest and fusion states open their screens, closing the fusion menu sends its close action once and a late state does not reopen it`() {
        client.method_1507(null)
        host.deliver(EntralinkQuestStatePacket(true, 3))
        assertTrue(client.field_1755 is EntralinkQuestScreen)
        host.deliver(EntralinkQuestStatePacket(false, 4))
        // A close for session 4 must not close the screen opened for session 3; only the close for
        // session 3 does.
        assertTrue(client.field_1755 is EntralinkQuestScreen, "another session's close leaves it open")
        host.deliver(EntralinkQuestStatePacket(false, 3))
        assertTrue(client.field_1755 !is EntralinkQuestScreen)

        client.method_1507(null)
        host.deliver(FusionMenuStateV2Packet(fusion(true, 7)))
        assertTrue(client.field_1755 is FusionScreen)
        host.key(GLFW.GLFW_KEY_ESCAPE)
        // single() fails on zero or on two close packets, so pressing escape must send exactly one
        // close action.
        val close = host.sent().filterIsInstance<FusionMenuActionPacket>().single()
        assertEquals(7 to FusionMenuActionPacket.ACTION_CLOSE, close.sessionId to close.action)
        // A state for the closed session 7 that comes after the close is ignored, even in the base
        // packet form and not only the V2 form used above.
        host.deliver(fusion(true, 7))
        assertNull(client.field_1755)
        // disconnect() and then join() clear the record of closed session 7, so the same state
        // opens FusionScreen again.
        host.disconnect()
        host.join()
        host.deliver(fusion(true, 7))
        assertTrue(client.field_1755 is FusionScreen, "a disconnect forgets the closed session")
        client.method_1507(null)
    }
}
