/*
 * Keeps the client's copy of a GTS session in step with the server and sends the right screen each
 * update. registerReceivers routes incoming state and PC-state packets to applyState and
 * applyPcState. These cache the newest packet in latestState and latestPcState, which screens
 * read, and then update, swap or open a browser, seller screen or PC flow. Packets for the session
 * the user last closed, or with a lower revision than the cached one, are dropped. PC state is
 * accepted only after a state for the same session is cached. Closing goes through sendClose,
 * which marks the session closed locally before telling the server.
 */
package com.dorsalio.deltaclient.gui.gts

import com.cobblemon.mod.common.client.gui.dialogue.DialogueScreen
import com.dorsalio.deltaclient.DeltaClient
import com.dorsalio.deltaclient.gui.adventure.AdventureClientHooks
import com.dorsalio.deltaclient.gui.battle.update.battle.BattleGUI
import com.dorsalio.deltaclient.network.gts.GtsActionPacket
import com.dorsalio.deltaclient.network.gts.GtsPcStatePacket
import com.dorsalio.deltaclient.network.gts.GtsStatePacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

object GtsClientHooks {
    /**
     * Only this object writes the caches; screens can read them.
     */
    internal var latestState: GtsStatePacket? = null
        private set
    internal var latestPcState: GtsPcStatePacket? = null
        private set
    // Session the user closed locally; further packets for it are ignored.
    internal var lastUserClosedSessionId: UUID? = null
        private set

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(GtsStatePacket.ID) { packet, context ->
            applyState(context.client(), packet)
        }
        ClientPlayNetworking.registerGlobalReceiver(GtsPcStatePacket.ID) { packet, context ->
            applyPcState(context.client(), packet)
        }
    }

    private fun applyState(client: class_310, packet: GtsStatePacket) {
        val currentBrowser = client.field_1755 as? GtsScreen
        val currentSeller = client.field_1755 as? GtsSellScreen
        // An inactive packet is handled before the closed-session and revision checks, so it
        // always clears that session's caches and is passed to both screen kinds and the PC flow.
        if (!packet.active) {
            if (latestState?.sessionId == packet.sessionId) latestState = null
            if (latestPcState?.sessionId == packet.sessionId) latestPcState = null
            currentBrowser?.serverClosed(packet.sessionId)
            currentSeller?.serverClosed(packet.sessionId)
            GtsSellPcFlow.serverClosed(client, client.field_1755, packet.sessionId)
            return
        }

        if (packet.sessionId == lastUserClosedSessionId) return
        val previous = latestState
        // Only strictly older revisions of the same session are dropped: with revision 5 cached, 4
        // is ignored while 5 is applied again.
        if (previous != null && previous.sessionId == packet.sessionId && packet.revision < previous.revision) return
        // A new session id means any cached PC state belongs to an old session, so it is
        // discarded.
        if (previous?.sessionId != packet.sessionId) latestPcState = null
        latestState = packet
        // Accepting a state for another session lifts the ignore, so a session closed earlier is
        // no longer filtered after that.
        lastUserClosedSessionId = null

        // A browser on the same session is updated in place; a seller screen or PC flow on it is
        // replaced by a fresh browser under its root parent; otherwise a new browser is opened.
        if (currentBrowser?.sessionMatches(packet.sessionId) == true) {
            currentBrowser.applyState(packet)
        } else if (currentSeller?.sessionMatches(packet.sessionId) == true) {
            currentSeller.handoffToBrowser()
            openBrowser(client, currentSeller.rootParent, packet)
        } else if (GtsSellPcFlow.sessionMatches(client.field_1755, packet.sessionId)) {
            val parent = GtsSellPcFlow.rootParent(client.field_1755)
            GtsSellPcFlow.handoffToBrowser(client.field_1755)
            openBrowser(client, parent, packet)
        } else {
            val current = client.field_1755
            // Battle and dialogue screens are never kept as the parent; null is used instead.
            val parent = if (current is BattleGUI || current is DialogueScreen) null else current
            val screen = GtsScreen(parent)
            screen.applyState(packet)
            // If the adventure hooks decline to open the browser, the session is closed at once
            // and a close action carries this packet's revision.
            if (!AdventureClientHooks.openUnlessModalActive(client, screen)) {
                refuseSession(packet.sessionId, packet.revision)
            }
        }
    }

    private fun applyPcState(client: class_310, packet: GtsPcStatePacket) {
        if (packet.sessionId == lastUserClosedSessionId) return
        val state = latestState
        // With state revision 7 cached, a PC packet of revision 6 for that session is ignored, as
        // is any PC packet for another session.
        if (state == null || state.sessionId != packet.sessionId || packet.revision < state.revision) return
        val previous = latestPcState
        if (previous != null && previous.sessionId == packet.sessionId && packet.revision < previous.revision) return
        latestPcState = packet

        val current = client.field_1755
        // On any screen other than these three, the packet is only cached.
        if (GtsSellPcFlow.sessionMatches(current, packet.sessionId)) {
            GtsSellPcFlow.applyPcState(current, packet)
        } else if (current is GtsSellScreen && current.sessionMatches(packet.sessionId)) {
            current.applyState(packet)
        } else if (current is GtsScreen && current.sessionMatches(packet.sessionId)) {
            current.handoffToSeller()
            // The browser hands off first; the PC flow is tried, and a plain seller screen is
            // opened only if that flow does not open.
            if (!GtsSellPcFlow.open(client, current.getRootParent(), state, packet)) {
                val seller = GtsSellScreen(current.getRootParent(), state)
                seller.applyState(packet)
                client.method_1507(seller)
            }
        }
    }

    /**
     * Sets the screen directly, unlike the new-session path, which goes through the adventure
     * hooks' modal check.
     */
    private fun openBrowser(client: class_310, parent: class_437?, packet: GtsStatePacket) {
        val screen = GtsScreen(parent)
        screen.applyState(packet)
        client.method_1507(screen)
    }

    /**
     * The id is recorded first so later packets for it are ignored; caches are cleared only if
     * they belong to that session.
     */
    internal fun markClosed(sessionId: UUID) {
        lastUserClosedSessionId = sessionId
        if (latestState?.sessionId == sessionId) latestState = null
        if (latestPcState?.sessionId == sessionId) latestPcState = null
    }

    internal fun sendClose(sessionId: UUID, revision: Long) {
        markClosed(sessionId)
        // The session is marked closed even when send returns false.
        send(GtsActionPacket(sessionId, revision, 0, 1, 0, "", emptyList(), 0, null, null, 0L))
    }

    private fun refuseSession(sessionId: UUID, revision: Long) = sendClose(sessionId, revision)

    /**
     * Returns false without sending when the client is disabled or the server cannot take the
     * action channel.
     */
    internal fun send(packet: GtsActionPacket): Boolean {
        if (DeltaClient.isDisabled || !ClientPlayNetworking.canSend(GtsActionPacket.ID)) return false
        ClientPlayNetworking.send(packet)
        return true
    }
}
