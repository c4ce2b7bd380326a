/*
 * Routes server armor-menu packets to WickeMenuScreen's Armor tab: an update for the open session
 * goes to applyArmorState, an active state for an unseen session opens a Wicke screen on it, and an
 * inactive state retires the session and clears the armor panel. Retired ids stay blocked until
 * clear, like WickeMenuClientHooks; canSend gates the two armor channels the screen sends on.
 */
package com.dorsalio.deltaclient.gui.ultraspace

import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorInfusionActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuActionPacket
import com.dorsalio.deltaclient.network.ultraspace.WickeArmorMenuStatePacket
import com.dorsalio.deltaclient.network.ultraspace.WickeMenuStatePacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object WickeArmorMenuClientHooks {
    private val retiredSessions = mutableSetOf<Int>()

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(WickeArmorMenuStatePacket.ID) { packet, ctx -> handleState(packet, ctx.client()) }
    }

    fun handleState(packet: WickeArmorMenuStatePacket, client: class_310 = class_310.method_1551()) {
        val current = client.field_1755 as? WickeMenuScreen
        if (!packet.active) {
            retire(packet.sessionId)
            current?.applyArmorState(packet)
            return
        }
        if (DeltaClient.isDisabled || packet.sessionId in retiredSessions) return
        if (current?.sessionId() == packet.sessionId) {
            current.applyArmorState(packet)
        } else {
            val screen = WickeMenuScreen("ARMOR")
            if (screen.applyState(WickeMenuStatePacket(true, packet.sessionId, armorState = packet))) {
                current?.serverClosed()
                client.method_1507(screen)
            }
        }
    }

    internal fun retire(sessionId: Int) {
        retiredSessions.add(sessionId)
    }

    internal fun canSend(): Boolean = !DeltaClient.isDisabled &&
        class_310.method_1551().method_1562() != null &&
        ClientPlayNetworking.canSend(WickeArmorMenuActionPacket.ID) &&
        ClientPlayNetworking.canSend(WickeArmorInfusionActionPacket.ID)

    /** The screen itself is closed by WickeMenuClientHooks.clear; this only unblocks retired ids. */
    @Suppress("UNUSED_PARAMETER")
    fun clear(client: class_310 = class_310.method_1551()) {
        retiredSessions.clear()
    }
}
