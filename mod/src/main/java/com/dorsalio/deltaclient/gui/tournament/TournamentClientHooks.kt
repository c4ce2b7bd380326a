/*
 * Tracks one server-opened tournament view and feeds its state packets to the matching
 * TournamentScreen. An open packet for the view already shown only reapplies cached state;
 * otherwise it replaces the screen and resets the cache. State packets for the active view are
 * cached and applied unless older than the last revision seen. onUserClosed and clear drop the
 * view, so state packets are ignored until the next open packet.
 */
package com.dorsalio.deltaclient.gui.tournament

import com.dorsalio.deltaclient.network.tournament.OpenTournamentScreenPacket
import com.dorsalio.deltaclient.network.tournament.TournamentStatePacket
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310

internal object TournamentClientHooks {
    private var activeViewId: UUID? = null
    /**
     * Long.MIN_VALUE lets any first revision pass the staleness check.
     */
    private var latestRevision = Long.MIN_VALUE
    private var latestState: TournamentStatePacket? = null

    fun registerReceivers() {
        ClientPlayNetworking.registerGlobalReceiver(OpenTournamentScreenPacket.ID) { packet, ctx ->
            val client = ctx.client()
            val current = client.field_1755 as? TournamentScreen
            if (current?.viewId == packet.viewId) {
                // The cached packet is applied only if it belongs to this same view.
                latestState?.takeIf { it.viewId == packet.viewId }?.let(current::applyState)
                return@registerGlobalReceiver
            }
            val parent = current?.replacementParent() ?: client.field_1755
            current?.replacedByServer()
            activeViewId = packet.viewId
            latestRevision = Long.MIN_VALUE
            latestState = null
            client.method_1507(TournamentScreen(parent, packet.viewId))
        }
        ClientPlayNetworking.registerGlobalReceiver(TournamentStatePacket.ID) { packet, ctx ->
            if (packet.viewId != activeViewId) return@registerGlobalReceiver
            val previous = latestState
            // Revisions are only compared within the same tournament and archive view
            val sameProjection = previous?.tournamentId == packet.tournamentId &&
                previous?.viewingArchive == packet.viewingArchive
            // Example: with revision 5 cached, 4 is dropped, 5 is reapplied, and 2 from another
            // tournament is accepted.
            if (sameProjection && packet.revision < latestRevision) return@registerGlobalReceiver
            if (!sameProjection) latestRevision = Long.MIN_VALUE
            latestRevision = packet.revision
            latestState = packet
            // State is cached even when no matching screen is shown, so a later open packet can
            // apply it.
            ctx.client().field_1755
                .let { it as? TournamentScreen }
                ?.takeIf { it.viewId == packet.viewId }
                ?.applyState(packet)
        }
    }

    internal fun onUserClosed(viewId: UUID) {
        // A close for an older view must not wipe a newer one.
        if (activeViewId != viewId) return
        activeViewId = null
        latestRevision = Long.MIN_VALUE
        latestState = null
    }

    fun clear(client: class_310) {
        activeViewId = null
        latestRevision = Long.MIN_VALUE
        latestState = null
        // Only a shown TournamentScreen is closed; other screens stay.
        client.field_1755.let { it as? TournamentScreen }?.let {
            it.connectionChanged()
            client.method_1507(null)
        }
    }
}
