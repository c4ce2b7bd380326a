package com.dorsalio.deltaclient.gui.connect4

import com.dorsalio.deltaclient.games.connect4.C4ActionSink
import com.dorsalio.deltaclient.games.connect4.C4Event
import com.dorsalio.deltaclient.games.connect4.C4Mirror
import com.dorsalio.deltaclient.games.connect4.C4Table
import com.dorsalio.deltaclient.games.connect4.C4View
import com.dorsalio.deltaclient.network.connect4.C4ActionPacket
import com.dorsalio.deltaclient.network.connect4.C4EventBatchPacket
import com.dorsalio.deltaclient.network.connect4.C4MatchStatePacket
import com.dorsalio.deltaclient.network.connect4.C4ResyncRequestPacket
import com.dorsalio.deltaclient.util.DevConfig
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The client-side [C4Table] for server-vs-player Connect 4.
 *
 * The server sends an authoritative [C4MatchStatePacket] on resync and streams
 * [C4EventBatchPacket]s during play; this table applies them, in batch order, to a
 * local [C4Mirror] that the GUI reads through [view].
 *
 * On every consistent batch boundary this table compares the mirror-derived
 * `decisionSerial` to the serial the server stamped on the batch and, under
 * `DevConfig.enabled`, logs a divergence at ERROR.
 *
 * **Resync:** a batch arriving out of index order or an inconsistent mirror drops
 * the play stream and requests a fresh [C4MatchStatePacket].
 *
 * @property matchId the server match this table mirrors
 * @property localSeat the human's seat
 * @property seatCount the number of seats in the match
 */
class RemoteC4Table(
	val matchId: UUID,
	override val localSeat: Int,
	override val seatCount: Int
) : C4Table {

	/** A queued batch off the wire, applied by [drainEvents] on the render tick. */
	private class Batch(val index: Int, val events: List<C4Event>, val serialAfter: Int)

	/** Incoming batches; the network thread appends, [drainEvents] polls. */
	private val inbox: ConcurrentLinkedQueue<Batch> = ConcurrentLinkedQueue()

	/**
	 * Only the local seat's view is tracked, so view() rejects every other seat.
	 */
	private val mirror = C4Mirror(localSeat, seatCount)

	/** The index of the last batch applied to [mirror]; -1 before the first. */
	private var lastBatchIndex = -1

	/** Set when a resync is requested; cleared by the next authoritative state. */
	private var awaitingResync = false

	/** The server's current decision serial. */
	private var serverSerial = 0

	/** The serial we last sent an action for -- guards one action per decision. */
	private var inFlightSerial = -1

	/**
	 * Cleared whenever the mirror or serverSerial changes, so a view is rebuilt at most once per
	 * batch or state.
	 */
	private var cachedView: C4View? = null

	/** False once [end] has been called; no more batches are queued or actions sent. */
	var live = true
		private set

	/** True once an authoritative state has been applied. */
	var synced = false
		private set

	/**
	 * The snapshot carries serverSerial rather than the mirror-derived serial, so actions are
	 * stamped with the server's numbering.
	 */
	override fun view(seat: Int): C4View {
		require(seat == localSeat) { "RemoteC4Table only knows the local seat's view" }
		return cachedView ?: mirror.toView()
			.copy(decisionSerial = serverSerial)
			.also { cachedView = it }
	}

	override fun drainEvents(): List<C4Event> {
		// While a resync is pending, batches are not applied; applyState clears the inbox and this
		// flag.
		if (awaitingResync) return emptyList()
		val batch = inbox.poll() ?: return emptyList()
		// Batches must be applied contiguously; after lastBatchIndex 4 only index 5 is accepted,
		// and a gap or repeat triggers a resync.
		if (batch.index != lastBatchIndex + 1) {
			logger.warn(
				"Connect 4 match {}: batch index gap ({} after {}), requesting resync",
				matchId, batch.index, lastBatchIndex
			)
			requestResync()
			return emptyList()
		}
		for (event in batch.events) {
			// A failed event leaves the mirror partly applied; the resync's authoritative state
			// replaces it, and lastBatchIndex stays unchanged.
			val error = mirror.apply(event)
			if (error != null) {
				logger.warn("Connect 4 match {}: mirror inconsistency ({}), requesting resync", matchId, error)
				requestResync()
				return emptyList()
			}
		}
		// Advanced only after every event applied cleanly.
		lastBatchIndex = batch.index
		serverSerial = batch.serialAfter
		// The decision boundary moved; rebuild the snapshot on the next view() read.
		cachedView = null
		// The locally-derived serial vs the server-stamped serial; logged only.
		if (DevConfig.enabled && mirror.decisionSerial != batch.serialAfter) {
			logger.error(
				"Connect 4 match {}: derived serial {} != authoritative {}",
				matchId, mirror.decisionSerial, batch.serialAfter
			)
		}
		// Returned as-is so the GUI can animate the same events the mirror just applied.
		return batch.events
	}

	override val sink: C4ActionSink = C4ActionSink { seat, action ->
		// Only the local seat's actions flow through a remote table. One in-flight
		// action per server prompt, so a double click cannot fire the move twice.
		if (seat != localSeat || !live || awaitingResync || inFlightSerial == serverSerial) {
			false
		} else if (!ClientPlayNetworking.canSend(C4ActionPacket.ID)) {
			false
		} else {
			ClientPlayNetworking.send(C4ActionPacket(matchId, serverSerial, action))
			inFlightSerial = serverSerial
			true
		}
	}

	// ---------- network entry points ----------

	/** Queue an incoming event batch for [drainEvents]. */
	fun ingest(packet: C4EventBatchPacket) {
		// After end(), late packets are dropped rather than queued.
		if (!live) return
		// Runs on the network thread; only the concurrent inbox is touched here.
		inbox.add(Batch(packet.batchIndex, packet.events, packet.decisionSerial))
	}

	/** Apply authoritative state: rebuild the mirror, drop the backlog, re-arm actions. */
	fun applyState(packet: C4MatchStatePacket) {
		// Queued batches predate this state, so they are discarded; the next expected index is
		// packet.batchIndex + 1.
		inbox.clear()
		mirror.reset(packet.view, packet.winnerSeat)
		lastBatchIndex = packet.batchIndex
		serverSerial = packet.view.decisionSerial
		// Resetting to -1 lets the player act on the new serial even if it equals the one last
		// sent.
		inFlightSerial = -1
		cachedView = null
		awaitingResync = false
		synced = true
	}

	/** Stop accepting batches and sending actions. */
	fun end() {
		live = false
	}

	/**
	 * Clearing the inbox discards batches that would fail the index check anyway; if the resync
	 * packet cannot be sent, the table stays waiting until some state arrives.
	 */
	private fun requestResync() {
		awaitingResync = true
		inbox.clear()
		if (ClientPlayNetworking.canSend(C4ResyncRequestPacket.ID)) {
			ClientPlayNetworking.send(C4ResyncRequestPacket(matchId))
		}
	}

	companion object {
		private val logger: Logger = LoggerFactory.getLogger("C4RemoteTable")
	}
}
