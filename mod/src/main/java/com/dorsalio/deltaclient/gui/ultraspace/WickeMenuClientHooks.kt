/*
 * Routes server menu-state packets to WickeMenuScreen: it opens a screen for an unseen session,
 * updates the open one when the session matches, and closes it when the server marks the session
 * inactive. Ended session ids stay in retiredSessions so late or repeated packets never reopen
 * them; clear empties that set and resets the tab, and canSend gates outgoing actions on every
 * channel the screen uses.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.ultraspace.WickeLabSetupPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMemoryActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeShopActionPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object WickeMenuClientHooks {
    /**
     * Grows until clear is called; ids come from inactive packets and from retire.
     */
    private val retiredSessions = mutableSetOf<Int>()
    internal var lastTabName = "ARMOR"
        private set

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(WickeMenuStatePacket.ID) { packet, ctx -> handleState(packet, ctx.client()) }
        ClientPlayNetworking.registerGlobalReceiver(WickeLabSetupPacket.ID) { packet, ctx ->
            val screen = ctx.client().field_1755
            // Lab setup packets are dropped unless a WickeMenuScreen is open, and no session id is
            // compared here.
            if (screen is WickeMenuScreen) screen.applyLabState(packet)
        }
    }

    fun handleState(packet: WickeMenuStatePacket, client: class_310 = class_310.method_1551()) {
        val current = client.field_1755 as? WickeMenuScreen
        if (!packet.active) {
            // Retired before the screen check, so the id stays blocked even when no screen for it
            // is open.
            retiredSessions.add(packet.sessionId)
            if (current?.sessionId() == packet.sessionId) current.serverClosed()
            return
        }
        // Checked after the inactive branch, so a close still reaches the screen while the client
        // is disabled.
        if (DeltaClient.isDisabled || packet.sessionId in retiredSessions) return
        if (current?.sessionId() == packet.sessionId) {
            current.applyShopState(packet)
        } else {
            val screen = WickeMenuScreen()
            // The current screen is replaced only if applyState accepts the packet; otherwise it
            // stays open and gets no serverClosed.
            if (screen.applyState(packet)) {
                current?.serverClosed()
                client.method_1507(screen)
            }
        }
    }

    internal fun retire(sessionId: Int) {
        retiredSessions.add(sessionId)
    }

    internal fun rememberTab(tabName: String) {
        lastTabName = tabName
    }

    /**
     * True only when the client is enabled, method_1562 is non-null, all three channels accept
     * sending and the armor hooks agree.
     */
    internal fun canSend(): Boolean = !DeltaClient.isDisabled &&
        class_310.method_1551().method_1562() != null &&
        ClientPlayNetworking.canSend(WickeMenuActionPacket.ID) &&
        ClientPlayNetworking.canSend(WickeMemoryActionPacket.ID) &&
        ClientPlayNetworking.canSend(WickeShopActionPacket.ID) &&
        WickeArmorMenuClientHooks.canSend()

    fun clear(client: class_310 = class_310.method_1551()) {
        (client.field_1755 as? WickeMenuScreen)?.serverClosed()
        // Emptying the set lets previously retired session ids open screens again.
        retiredSessions.clear()
        lastTabName = "ARMOR"
    }
}
