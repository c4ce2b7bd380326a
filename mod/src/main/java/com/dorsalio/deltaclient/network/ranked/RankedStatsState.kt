package com.dorsalio.deltaclient.network.ranked

import java.time.Instant

/**
 * Holds the latest [RankedStats] snapshot. Re-assigned wholesale on each update rather than
 * mutated in place.
 *
 * [inQueueSince] is the queue-join Instant; null when not in queue.
 */
object RankedStatsState {
    var stats: RankedStats? = null
        private set

    /**
     * Only a transition out-of-queue → in-queue stamps a new local baseline in
     * [inQueueSyncedAtMillis]; setting null or a new value while already in queue does not
     * reset it, so the timer keeps ticking smoothly.
     */
    var inQueueSince: Instant? = null
        set(value) {
            // The baseline is only stamped on the null-to-set edge, so repeated server updates
            // during one queue do not restart the timer.
            if (value != null && field == null) {
                inQueueSyncedAtMillis = System.currentTimeMillis()
            }
            field = value
        }

    /**
     * Local wall-clock millis when the client entered queue ([inQueueSince] went from null to
     * set). Elapsed queue time is measured from this local baseline, so clock skew between
     * server and client doesn't affect the timer.
     */
    var inQueueSyncedAtMillis: Long = 0L
        private set

    fun isSet(): Boolean = stats != null

    fun update(incoming: RankedStats) {
        stats = incoming
    }

    /**
     * Patches just the claimable-task count. No-op if no stats snapshot has landed yet.
     */
    fun setClaimableCount(count: Int) {
        // Copying keeps the snapshot immutable; when stats is null the result stays null.
        stats = stats?.copy(claimableCount = count)
    }

    /**
     * Elapsed seconds in queue, computed from local wall-clock minus [inQueueSyncedAtMillis].
     * Null when not in queue.
     */
    fun queueElapsedSeconds(): Long? {
        if (inQueueSince == null) return null
        // Coerced to zero so a local clock stepping backwards cannot yield negative seconds;
        // integer division truncates, so 1999 ms gives 1.
        return ((System.currentTimeMillis() - inQueueSyncedAtMillis) / 1000L).coerceAtLeast(0L)
    }
}
