/*
 * Applies shop state sent by the server to the client's shop screen. The three packet versions are
 * reduced to one state form, and all of them go through applyState, which closes, updates or opens
 * a shop screen. UltraShopScreen.lastUserClosedSessionId is state shared with that screen, and it
 * keeps a session the user closed from reopening.
 */
package com.dorsalio.deltaclient.gui.shop

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStateV2Packet
import com.dorsalio.deltaclient.network.shop.UltraShopStateV3Packet
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

object UltraShopClientHooks {
    /**
     * V2 and V3 payloads are converted with toState, so each version reaches applyState in the
     * same form.
     */
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(
            UltraShopStatePacket.ID,
            ClientPlayNetworking.PlayPayloadHandler { packet, context ->
                applyState(context.client(), packet)
            },
        )
        ClientPlayNetworking.registerGlobalReceiver(
            UltraShopStateV2Packet.ID,
            ClientPlayNetworking.PlayPayloadHandler { packet, context ->
                applyState(context.client(), packet.toState())
            },
        )
        ClientPlayNetworking.registerGlobalReceiver(
            UltraShopStateV3Packet.ID,
            ClientPlayNetworking.PlayPayloadHandler { packet, context ->
                applyState(context.client(), packet.toState())
            },
        )
    }

    private fun applyState(client: class_310, packet: UltraShopStatePacket) {
        val currentScreen = client.field_1755
        val current = currentScreen as? UltraShopScreen
        // An inactive state only affects a shop screen that is already showing; with any other
        // screen it is dropped.
        if (!packet.active) {
            current?.serverClosed(packet.sessionId)
            return
        }
        // Updates for the session the user closed are ignored, and any other session clears the
        // marker: after closing session 7, later state for 7 is skipped while state for 8 opens
        // normally.
        if (packet.sessionId == UltraShopScreen.lastUserClosedSessionId) return
        UltraShopScreen.lastUserClosedSessionId = null
        if (current != null) {
            current.applyState(packet)
        } else {
            // Battle and dialogue screens are not restored when the shop closes.
            val parent = when (currentScreen) {
                is BattleGUI, is DialogueScreen -> null
                else -> currentScreen
            }
            val opened = UltraShopScreen(parent)
            opened.applyState(packet)
            // State is applied before the open is attempted; if openUnlessModalActive returns
            // false, the session is passed to refuseSession.
            if (!AdventureClientHooks.openUnlessModalActive(client, opened)) {
                UltraShopScreen.refuseSession(packet.sessionId)
            }
        }
    }
}
