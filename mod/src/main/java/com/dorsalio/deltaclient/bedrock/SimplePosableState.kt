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

    override fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks

        // Zero delta means scheduled work is checked each update without advancing time.
        schedulingTracker.update(0f)
    }
}
