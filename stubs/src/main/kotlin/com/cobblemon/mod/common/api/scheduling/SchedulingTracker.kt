// Stand-in for Cobblemon's SchedulingTracker (runs work scheduled on a clock): only the members this
// mod calls. It keeps the time it has been advanced by.
package com.cobblemon.mod.common.api.scheduling

open class SchedulingTracker {
    /** Seconds the tracker has been advanced by. */
    var currentTime = 0f
        private set

    /** Advances the clock by this many seconds. */
    fun update(deltaSeconds: Float) {
        currentTime += deltaSeconds
    }
}
