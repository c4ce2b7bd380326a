package com.dorsalio.deltaclient.bedrock

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState

// Posable state that has no backing entity
open class SimplePosableState : PosableState() {
    override val schedulingTracker = SchedulingTracker()
    /**
     * Always null, so anything that reads the entity gets no data.
     */
    override fun getEntity(): Nothing? {
        return null
    }

    private var lastUpdateNanos = System.nanoTime()

    override fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks

        // Scheduled work advances by the real time elapsed since the previous update.
        val now = System.nanoTime()
        schedulingTracker.update((now - lastUpdateNanos) / 1_000_000_000f)
        lastUpdateNanos = now
    }
}
