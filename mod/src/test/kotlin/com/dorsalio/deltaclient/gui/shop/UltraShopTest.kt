/*
 * Checks that an active UltraShopStatePacket puts an UltraShopScreen for that session into
 * field_1755. It also checks that once the screen's method_25419 empties field_1755, a second
 * active state for the same session leaves it empty.
 */
package com.dorsalio.deltaclient.gui.shop

import com.dorsalio.deltaclient.network.handshake.HandshakeResponsePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import java.util.UUID
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UltraShopTest {
    /**
     * Every test here starts a host and delivers an accepted handshake before any shop packet
     * arrives.
     */
    private val host = StandInHost.start().also { it.deliver(HandshakeResponsePacket(true)) }

    @Test
    fun `an active shop state opens the shop and a session the user closed is not reopened`() {
        val session = UUID.randomUUID()
        host.deliver(UltraShopStatePacket(true, session, "Ultra Shop"))
        val shop = host.client().field_1755
        assertTrue(shop is UltraShopScreen && shop.isSession(session), "$shop")
        shop!!.method_25419()
        assertNull(host.client().field_1755)
        host.deliver(UltraShopStatePacket(true, session, "Ultra Shop"))
        assertNull(host.client().field_1755)
    }
}
