/*
 * Routes server state packets to the open UltraConduitScreen and opens a new screen when a packet
 * asks for one. It also remembers closed sessions so that stale packets cannot reopen them.
 * registerReceivers must run before packets arrive, and clear closes the screen and forgets every
 * retired id.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitActionPacket
import com.dorsalio.deltaclient.network.ultraspace.UltraConduitStatePacket

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object UltraConduitClientHooks {
    // Sessions that were closed; later state packets for them are ignored
    private val retiredSessions = mutableSetOf<Int>()

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(UltraConduitStatePacket.ID) { packet, context ->
            handleState(packet, context.client())
        }
    }

    fun handleState(packet: UltraConduitStatePacket, client: class_310 = class_310.method_1551()) {
        val current = client.field_1755 as? UltraConduitScreen
        // An inactive packet retires its session, so later packets with that id are dropped. It
        // closes the screen only if the screen shows that same session.
        if (!packet.active) {
            retiredSessions.add(packet.sessionId)
            if (current?.sessionId() == packet.sessionId) current.serverClosed()
            return
        }
        // Active packets are ignored when the client is disabled, when the session is retired or
        // when no state is carried.
        if (DeltaClient.isDisabled || packet.sessionId in retiredSessions || packet.state == null) return
        if (current?.sessionId() == packet.sessionId) current.applyState(packet)
        else if (packet.open) {
            val screen = UltraConduitScreen()
            if (screen.applyState(packet)) client.method_1507(screen)
        }
    }

    internal fun retire(sessionId: Int) { retiredSessions.add(sessionId) }
    /**
     * Sending needs the client enabled, method_1562 non-null, and the server accepting the action
     * channel.
     */
    internal fun canSend() = !DeltaClient.isDisabled && class_310.method_1551().method_1562() != null &&
        ClientPlayNetworking.canSend(UltraConduitActionPacket.ID)
    /**
     * The screen is closed before the set is emptied, so afterwards no session id is blocked.
     */
    fun clear(client: class_310 = class_310.method_1551()) { (client.field_1755 as? UltraConduitScreen)?.serverClosed(); retiredSessions.clear() }
}
