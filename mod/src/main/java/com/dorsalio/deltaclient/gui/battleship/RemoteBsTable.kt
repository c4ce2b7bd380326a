package com.dorsalio.deltaclient.gui.battleship

import com.dorsalio.deltaclient.games.battleship.BsActionSink
import com.dorsalio.deltaclient.games.battleship.BsEvent
import com.dorsalio.deltaclient.games.battleship.BsMirror
import com.dorsalio.deltaclient.games.battleship.BsTable
import com.dorsalio.deltaclient.games.battleship.BsView
import com.dorsalio.deltaclient.network.battleship.BsActionPacket
import com.dorsalio.deltaclient.network.battleship.BsEventBatchPacket
import com.dorsalio.deltaclient.network.battleship.BsMatchStatePacket
import com.dorsalio.deltaclient.network.battleship.BsResyncRequestPacket
import com.dorsalio.deltaclient.util.DevConfig
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Client-side [BsTable] for a match that runs on the server: events arrive as
 * [BsEventBatchPacket]s, submissions leave as [BsActionPacket]s, and [applyState]
 * installs authoritative snapshots into a [BsMirror]. [view] renders, [sink]
 * submits, [drainEvents] yields events to animate.
 */
class RemoteBsTable(
    val matchId: UUID,
    override val localSeat: Int,
    override val seatCount: Int,
) : BsTable {
    // Batches are appended by the packet handler thread and drained by the render
    // thread, hence the concurrent queue.
    private val inbox = ConcurrentLinkedQueue<Batch>()
    private val mirror = BsMirror(localSeat, seatCount)
    private var lastBatchIndex = -1
    private var awaitingResync = false
    private var serverSerial = 0
    /** The serial of an action already submitted for the current wait (dedupe). */
    private var inFlightSerial = -1
    private var cachedView: BsView? = null

    /** False once the match ended; the screen stays up on its final state. */
    var live = true
        private set

    /** True once the first authoritative [BsMatchStatePacket] has been applied. */
    var synced = false
        private set

    override val sink: BsActionSink = BsActionSink { seat, action ->
        if (seat != localSeat || !live || awaitingResync) {
            false
        } else if (inFlightSerial == serverSerial) {
            false // already answered this wait
        } else if (!ClientPlayNetworking.canSend(BsActionPacket.ID)) {
            false // server can't receive battleship actions
        } else {
            ClientPlayNetworking.send(BsActionPacket(matchId, serverSerial, action))
            // The serial is marked only after the send, so a refused canSend check leaves the wait
            // open for a retry.
            inFlightSerial = serverSerial
            true
        }
    }

    /**
     * Only the local seat is ever mirrored. The view is built once per batch or snapshot and
     * reused until drainEvents or applyState clears the cache.
     */
    override fun view(seat: Int): BsView {
        require(seat == localSeat) { "RemoteBsTable only knows the local seat's view" }
        return cachedView ?: mirror
            .toView()
            // The authoritative serial is the server's, not the mirror's derived one.
            .copy(decisionSerial = serverSerial)
            .also { cachedView = it }
    }

    override fun drainEvents(): List<BsEvent> {
        // While a resync is pending, nothing is drained; applyState ends this wait.
        if (awaitingResync) return emptyList()
        val batch = inbox.poll() ?: return emptyList()
        // Batches must arrive in order with indices lastBatchIndex+1, starting right after the
        // snapshot's index. A late or repeated batch also counts as a gap.
        if (batch.index != lastBatchIndex + 1) {
            // A gap means a batch was lost — resync instead of skipping.
            logger.warn("Battleship match {}: batch index gap ({} after {}), requesting resync",
                matchId, batch.index, lastBatchIndex)
            requestResync()
            return emptyList()
        }
        // Events are applied one by one, so a failure partway leaves the mirror half-updated. The
        // resync snapshot overwrites it, and lastBatchIndex and serverSerial stay at their old
        // values.
        for (event in batch.events) {
            mirror.apply(event)?.let { error ->
                // An event the mirror can't apply means the states diverged; resync.
                logger.warn("Battleship match {}: mirror inconsistency ({}), requesting resync", matchId, error)
                requestResync()
                return emptyList()
            }
        }
        lastBatchIndex = batch.index
        serverSerial = batch.serialAfter
        cachedView = null
        // Dev-mode check: the mirror's derived serial should match the authoritative one.
        if (DevConfig.enabled && mirror.decisionSerial != batch.serialAfter) {
            logger.error("Battleship match {}: derived serial {} != authoritative {}",
                matchId, mirror.decisionSerial, batch.serialAfter)
        }
        return batch.events
    }

    /** Queue one server event batch (called from the packet handler thread). */
    fun ingest(packet: BsEventBatchPacket) {
        // After end(), incoming batches are dropped, so the mirror stays on its final state.
        if (!live) return
        inbox.add(Batch(packet.batchIndex, packet.events, packet.decisionSerial))
    }

    /**
     * Install an authoritative snapshot: resets the mirror from the server's [BsView]
     * and clears any pending batches and resync state.
     */
    fun applyState(packet: BsMatchStatePacket) {
        // Batches queued before the snapshot are dropped, because the snapshot's batchIndex
        // supersedes them and any later batch must follow it.
        inbox.clear()
        mirror.reset(packet.view, packet.winnerSeat)
        lastBatchIndex = packet.batchIndex
        serverSerial = packet.view.decisionSerial
        inFlightSerial = -1
        cachedView = null
        awaitingResync = false
        synced = true
    }

    /** Flip the table read-only: further batches and submissions are ignored. */
    fun end() {
        live = false
    }

    private fun requestResync() {
        awaitingResync = true
        // Queued batches are discarded because the coming snapshot replaces everything they would
        // have applied.
        inbox.clear()
        // If the server can't take the request, awaitingResync stays true and drainEvents returns
        // nothing until some snapshot arrives.
        if (ClientPlayNetworking.canSend(BsResyncRequestPacket.ID)) {
            ClientPlayNetworking.send(BsResyncRequestPacket(matchId))
        }
    }

    private class Batch(val index: Int, val events: List<BsEvent>, val serialAfter: Int)

    companion object {
        private val logger: Logger = LoggerFactory.getLogger("BsRemoteTable")
    }
}
