package com.dorsalio.deltaclient.gui.welcome

import com.dorsalio.deltaclient.network.welcome.OpenWelcomeScreenPacket
import com.dorsalio.deltaclient.network.welcome.WelcomeActionPacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.impl.StandInHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class WelcomeTest {
    @Test
    fun `the first-join welcome opens once the packs load, and the source and inviter are sent`() {
        val host = StandInHost.start()
        ClientPlayNetworking.clearSent()
        host.client().method_1507(null)
        val pack = UUID.randomUUID()
        // The pack push and response mixins report the server pack's load.
        WelcomeClientHooks.onPackPushed(pack)
        host.deliver(OpenWelcomeScreenPacket(true))
        host.tick(40)
        assertNull(host.client().field_1755)
        WelcomeClientHooks.onPackFinished(pack)
        host.tick(19)
        assertNull(host.client().field_1755)
        host.tick(1)
        assertTrue(host.client().field_1755 is WelcomeScreen)

        // The 345x207 layout is centred unscaled in the 854x480 window; "friend" is at (175, 161).
        host.click(254.5 + 180, 136.5 + 165)
        // An empty inviter is never sent: only a change from the last text sent goes out.
        host.key(GLFW.GLFW_KEY_ENTER)
        host.click(254.5 + 180, 136.5 + 165)
        host.type("Ash")
        host.key(GLFW.GLFW_KEY_ENTER)
        val sent = host.sent().filterIsInstance<WelcomeActionPacket>().map { it.action to it.value }
        assertEquals(listOf("opened" to "", "source" to "friend", "invited_by" to "Ash"), sent)
        host.client().method_1507(null)
    }
}
