/*
 * Turns server packets for the Entralink quest screen, NPC quest hover, world display and fusion
 * menu into client state and screens, and sends fusion menu actions back to the server. Quest
 * state and fusion state packets follow the same rules. An inactive packet closes the matching
 * open screen. An active packet updates the open screen, or else opens a new one, unless its
 * session id is the one the player last closed locally. `clear()` resets the shared hover, display
 * and last-closed state and closes either screen type.
 */
package com.dorsalio.deltaclient.gui.entralinkfactions

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkQuestStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.EntralinkWorldDisplayPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuActionPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuPricingPacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStatePacket
import com.dorsalio.deltaclient.network.entralinkfactions.FusionMenuStateV2Packet
import com.dorsalio.deltaclient.network.entralinkfactions.NpcQuestHoverPacket

import kotlin.jvm.JvmStatic

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437

object EntralinkFactionClientHooks {
    /**
     * Set on the first `registerReceivers()` call and never reset, not even by `clear()`, so the
     * receivers are registered once.
     */
    private var receiversRegistered = false

    @JvmStatic
    fun registerReceivers() {
        if (receiversRegistered) return
        receiversRegistered = true

        ClientPlayNetworking.registerGlobalReceiver(EntralinkQuestStatePacket.ID) { packet, context ->
            val client = context.client()
            val current = client.field_1755 as? EntralinkQuestScreen

            if (!packet.active) {
                // A session id of 0 closes whatever quest screen is open. For example, with
                // session 7 open, an inactive packet for 7 or 0 closes it, while one for 5 leaves
                // it open.
                if (current != null && (packet.sessionId == 0 || current.sessionId() == packet.sessionId)) current.serverClosed()
                return@registerGlobalReceiver
            }

            if (current != null) {
                // Keep an already open quest screen updated.
                current.applyState(packet)
                return@registerGlobalReceiver
            }

            // Do not resurrect a quest session that the player just closed locally.
            if (packet.sessionId == EntralinkQuestScreen.lastUserClosedSessionId) return@registerGlobalReceiver

            // The screen open before is kept as parent, except for a battle or dialogue screen,
            // which `parentFor` replaces with null.
            val quest = EntralinkQuestScreen(parentFor(client.field_1755))
            quest.applyState(packet)
            AdventureClientHooks.openUnlessModalActive(client, quest)
        }

        ClientPlayNetworking.registerGlobalReceiver(NpcQuestHoverPacket.ID) { packet, _ ->
            NpcQuestHoverState.update(packet)
        }

        ClientPlayNetworking.registerGlobalReceiver(EntralinkWorldDisplayPacket.ID) { packet, _ ->
            EntralinkWorldDisplayRenderer.update(packet)
        }

        ClientPlayNetworking.registerGlobalReceiver(FusionMenuStatePacket.ID) { packet, context ->
            applyFusionState(packet, context.client())
        }

        // The V2 packet wraps a V1 state, and only that state is used here, so both versions go
        // through the same open, update and close rules.
        ClientPlayNetworking.registerGlobalReceiver(FusionMenuStateV2Packet.ID) { packet, context ->
            applyFusionState(packet.state, context.client())
        }

        ClientPlayNetworking.registerGlobalReceiver(FusionMenuPricingPacket.ID) { packet, context ->
            (context.client().field_1755 as? FusionScreen)?.applyPricing(packet)
        }
    }

    @JvmStatic
    fun renderNpcHover(graphics: class_332) {
        // `runCatching` swallows any exception from hover drawing, so a failure there does not
        // propagate into the caller's render pass.
        runCatching { NpcQuestHoverState.render(graphics) }
    }

    @JvmStatic
    fun captureNpcWorldFrame(context: WorldRenderContext) {
        runCatching { NpcQuestHoverState.captureWorldFrame(context) }
    }

    @JvmStatic
    fun clear() {
        NpcQuestHoverState.clear()
        EntralinkWorldDisplayRenderer.clear()
        EntralinkQuestScreen.lastUserClosedSessionId = 0
        FusionScreen.lastUserClosedSessionId = 0
        val client = class_310.method_1551()
        // Only quest and fusion screens are closed; any other open screen stays.
        if (client.field_1755 is EntralinkQuestScreen || client.field_1755 is FusionScreen) client.method_1507(null)
    }

    /**
     * Returns false without sending when the client is disabled or the server has no receiver for
     * the action packet; true means the packet was handed to `send`.
     */
    fun sendFusionAction(sessionId: Int, action: Int, value: String = ""): Boolean {
        if (DeltaClient.isDisabled) return false
        if (!ClientPlayNetworking.canSend(FusionMenuActionPacket.ID)) return false
        ClientPlayNetworking.send(FusionMenuActionPacket(sessionId, action, value))
        return true
    }

    private fun applyFusionState(packet: FusionMenuStatePacket, client: class_310) {
        val current = client.field_1755 as? FusionScreen

        if (!packet.active) {
            if (current != null && (packet.sessionId == 0 || current.sessionId() == packet.sessionId)) current.serverClosed()
            return
        }

        if (current != null) {
            current.applyState(packet)
            return
        }

        // Do not resurrect a session that the player just closed locally.
        if (packet.sessionId == FusionScreen.lastUserClosedSessionId) return

        val fusion = FusionScreen(parentFor(client.field_1755))
        fusion.applyState(packet)
        AdventureClientHooks.openUnlessModalActive(client, fusion)
    }

    /**
     * Battle and dialogue screens are never used as the parent of a quest or fusion screen.
     */
    private fun parentFor(screen: class_437?): class_437? =
        if (screen is BattleGUI || screen is DialogueScreen) null else screen
}
