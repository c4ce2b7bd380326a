/*
 * Receives shop state packets from the server and keeps the shop screen in step with them. The
 * three shop packet formats and the wandering trader snapshot all become one UltraShopStatePacket,
 * so every path ends in the private applyState. An inactive packet may park the open shop in
 * returningTrader. A later trader-tray packet for the same session then reopens that parked screen
 * instead of building a new one.
 */
package com.dorsalio.deltaclient.gui.shop

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.shop.UltraShopStatePacket
import com.dorsalio.deltaclient.network.shop.UltraShopStateV2Packet
import com.dorsalio.deltaclient.network.shop.UltraShopStateV3Packet
import com.dorsalio.deltaclient.network.shop.WanderingTraderStatePacket
import com.dorsalio.deltaclient.network.tutorial.UndergroundTutorialShopPacket
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

object UltraShopClientHooks {
    /**
     * Set only when serverClosed returns true. It is cleared by every active packet and on
     * disconnect, so a parked screen survives just until the next active state arrives.
     */
    private var returningTrader: UltraShopScreen? = null

    /**
     * Must run once before any of these packets arrive, since each packet type gets one global
     * receiver here.
     */
    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(UltraShopStatePacket.ID) { packet, context ->
            applyState(context.client(), packet)
        }
        ClientPlayNetworking.registerGlobalReceiver(UltraShopStateV2Packet.ID) { packet, context ->
            applyState(context.client(), packet.toState())
        }
        ClientPlayNetworking.registerGlobalReceiver(UltraShopStateV3Packet.ID) { packet, context ->
            applyState(context.client(), packet.toState())
        }
        // Only this receiver passes traderTray = true, so only wandering trader sessions can
        // resume a parked screen or be refused after a user close.
        ClientPlayNetworking.registerGlobalReceiver(WanderingTraderStatePacket.ID) { packet, context ->
            applyState(context.client(), packet.snapshot.toState(), traderTray = true)
        }
        // The tutorial dialogue appears only when an UltraShopScreen is held in field_1755;
        // otherwise the packet is dropped.
        ClientPlayNetworking.registerGlobalReceiver(UndergroundTutorialShopPacket.ID) { packet, context ->
            (context.client().field_1755 as? UltraShopScreen)?.showTutorialDialogue(packet.sessionId)
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            returningTrader = null
        }
    }

    private fun applyState(client: class_310, packet: UltraShopStatePacket, traderTray: Boolean = false) {
        val current = client.field_1755
        val currentShop = current as? UltraShopScreen
        if (!packet.active) {
            if (currentShop?.serverClosed(packet.sessionId) == true) {
                returningTrader = currentShop
            }
            return
        }
        // Read before the reset below, because the parked screen must be captured before
        // returningTrader is cleared.
        val resumed = returningTrader?.takeIf { traderTray && it.isSession(packet.sessionId) }
        returningTrader = null
        // A session the user closed is not reopened; for the trader tray it is also passed to
        // refuseSession.
        if (packet.sessionId == UltraShopScreen.lastUserClosedSessionId) {
            if (traderTray) {
                UltraShopScreen.refuseSession(packet.sessionId)
            }
            return
        }
        // Any other active session clears the mark, so the user-close suppression applies only
        // until a different session arrives.
        UltraShopScreen.lastUserClosedSessionId = null
        if (currentShop != null) {
            currentShop.applyState(packet, traderTray)
        } else {
            // BattleGUI and DialogueScreen are never kept as the parent; in those cases the new
            // screen gets null.
            val shopParent: class_437? = current.takeUnless { it is BattleGUI || it is DialogueScreen }
            val screen = resumed ?: UltraShopScreen(shopParent)
            screen.applyState(packet, traderTray)
            // If the screen cannot be opened, the session is refused rather than left open with no
            // screen.
            if (!AdventureClientHooks.openUnlessModalActive(client, screen)) {
                UltraShopScreen.refuseSession(packet.sessionId)
            }
        }
    }
}
