package com.dorsalio.deltaclient.gui.uno

import com.dorsalio.deltaclient.games.uno.UnoActionSink
import com.dorsalio.deltaclient.games.uno.UnoEvent
import com.dorsalio.deltaclient.games.uno.UnoMirror
import com.dorsalio.deltaclient.games.uno.UnoRules
import com.dorsalio.deltaclient.games.uno.UnoTable
import com.dorsalio.deltaclient.games.uno.UnoView
import com.dorsalio.deltaclient.network.uno.UnoActionPacket
import com.dorsalio.deltaclient.network.uno.UnoEventBatchPacket
import com.dorsalio.deltaclient.network.uno.UnoMatchStatePacket
import com.dorsalio.deltaclient.network.uno.UnoResyncRequestPacket
import com.dorsalio.deltaclient.util.DevConfig

import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

import org.slf4j.LoggerFactory

/**
 * The client side of a remote-authoritative Uno match.
 *
 * Implements [UnoTable]:
 * - [view] is the locally MIRRORED state (an [UnoMirror] stepped once per
 *   event batch), never the wire snapshot;
 * - [drainEvents] yields each batch exactly once, only after the mirror
 *   applied all of its events without inconsistency;
 * - [sink] submits the local seat's player action to the server.
 *
 * Only the local seat's view is available.
 */
class RemoteTable(
    val matchId: UUID,
    override val localSeat: Int,
    override val seatCount: Int,
    rules: UnoRules,
) : UnoTable {
    private class Batch(
        val index: Int,
        val events: List<UnoEvent>,
        val serialAfter: Int,
    )

    /**
     * Concurrent queue because ingest may run on a different thread from drainEvents.
     */
    private val inbox = ConcurrentLinkedQueue<Batch>()
    private val mirror = UnoMirror(localSeat, seatCount, rules)
    private var lastBatchIndex = -1
    private var awaitingResync = false

    /** Server-reported serial the next action must be echoed at. */
    private var serverSerial = 0
    private var inFlightSerial = -1
    private var cachedView: UnoView? = null

    /** False once [end] was called; later batches are ignored. */
    var live = true
        private set
    var synced = false
        private set

    override val sink: UnoActionSink =
        UnoActionSink { seat, action ->
            if (seat != localSeat || !live || awaitingResync) {
                false
            } else if (inFlightSerial == serverSerial) {
                // One action per decision window; responses re-open it.
                false
            } else if (!ClientPlayNetworking.canSend(UnoActionPacket.ID)) {
                false
            } else {
                ClientPlayNetworking.send(UnoActionPacket(matchId, serverSerial, action))
                // No local application: the server decides the outcome.
                inFlightSerial = serverSerial
                true
            }
        }

    override fun view(seat: Int): UnoView {
        require(seat == localSeat) { "RemoteTable only knows the local seat's view" }
        return cachedView ?: mirror
            .toView()
            .copy(decisionSerial = serverSerial)
            // The displayed serial is the server's, not the mirror's.
            .also { cachedView = it }
    }

    override fun drainEvents(): List<UnoEvent> {
        // While a resync is pending, no batches are drained; applyState is the only way out of
        // this state.
        if (awaitingResync) return emptyList()
        val batch = inbox.poll() ?: return emptyList()
        // Batch indices must arrive strictly consecutive: with lastBatchIndex 4, only index 5 is
        // accepted; 6 or a repeated 4 triggers a resync.
        if (batch.index != lastBatchIndex + 1) {
            // A packet was lost or reordered: recover via a snapshot once
            // instead of animating a stream that no longer matches.
            logger.warn(
                "Uno match {}: batch index gap ({} after {}), requesting resync",
                matchId,
                batch.index,
                lastBatchIndex,
            )
            requestResync()
            return emptyList()
        }
        for (event in batch.events) {
            val error = mirror.apply(event)
            if (error != null) {
                logger.warn("Uno match {}: mirror inconsistency ({}), requesting resync", matchId, error)
                requestResync()
                return emptyList()
            }
        }
        // Index and serial advance only after every event applied cleanly; a failed batch leaves
        // both unchanged so the snapshot can replace them.
        lastBatchIndex = batch.index
        serverSerial = batch.serialAfter
        // The mirror changed, so the view must be rebuilt with the new server serial on the next
        // call.
        cachedView = null
        if (DevConfig.enabled && mirror.decisionSerial != batch.serialAfter) {
            // Dev-only check of the mirror's derived serial.
            logger.error(
                "Uno match {}: derived serial {} != authoritative {}",
                matchId,
                mirror.decisionSerial,
                batch.serialAfter,
            )
        }
        return batch.events
    }

    fun ingest(packet: UnoEventBatchPacket) {
        // After end, incoming batches are dropped; snapshots are still applied.
        if (!live) return
        inbox.add(Batch(packet.batchIndex, packet.events, packet.decisionSerial))
    }

    fun applyState(packet: UnoMatchStatePacket) {
        // A snapshot supersedes every queued batch, so those are dropped and the batch sequence
        // restarts from the snapshot's batchIndex.
        inbox.clear()
        mirror.reset(packet.view, packet.winnerSeat)
        lastBatchIndex = packet.batchIndex
        serverSerial = packet.view.decisionSerial
        // Clearing the in-flight marker lets the local seat act again even if the snapshot's
        // serial equals the one last sent.
        inFlightSerial = -1
        cachedView = null
        awaitingResync = false
        synced = true
    }

    fun end() {
        live = false
    }

    private fun requestResync() {
        awaitingResync = true
        // Queued batches follow the gap or inconsistency and cannot be applied, so they are
        // discarded.
        inbox.clear()
        // If the packet cannot be sent, awaitingResync stays set and the table stays frozen until
        // a snapshot arrives.
        if (ClientPlayNetworking.canSend(UnoResyncRequestPacket.ID)) {
            ClientPlayNetworking.send(UnoResyncRequestPacket(matchId))
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger("UnoRemoteTable")
    }
}
