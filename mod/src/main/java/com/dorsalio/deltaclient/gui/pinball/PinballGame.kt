package com.dorsalio.deltaclient.gui.pinball

import kotlin.random.Random

/**
 * Thin facade wiring [PinballPhysics] to [PinballRules] (gameplay/economy).
 * Advances the fixed-timestep sim from variable frame time and drains the merged event stream each frame
 * for the renderer to turn into audio + particles + popups + shake/flash.
 */
class PinballGame(dex: PinballRules.DexAccess, seed: Long = Random.Default.nextLong()) {
    val table = PinballTable()
    val physics = PinballPhysics(table, seed)
    val rules = PinballRules(physics, dex, seed)

    val frameEvents = ArrayList<PinballEvent>()
    private var lastUpdateMs = -1L
    private var stepAccumMs = 0.0

    /** Advances the simulation to [nowMs]. Call once per frame from the variable render tick. */
    fun update(nowMs: Long) {
        // On the first call the clock is only seeded, so no time is simulated.
        if (lastUpdateMs < 0L) lastUpdateMs = nowMs
        // The clamp to 0..100 ms bounds catch-up after a hitch to 25 steps and ignores a clock
        // that runs backwards; the first call gives dt = 0.
        val dtMs = (nowMs - lastUpdateMs).coerceIn(0L, 100L)
        lastUpdateMs = nowMs
        stepAccumMs += dtMs
        frameEvents.clear()

        val physicsEvents = ArrayList<PinballEvent>()
        // Fixed 4 ms physics steps.
        while (stepAccumMs >= 4.0) {
            stepAccumMs -= 4.0
            physics.step(0.004f, nowMs)
            // Events are collected across every substep so rules see all of this frame's
            // collisions in one batch.
            physicsEvents += physics.drainEvents()
        }
        // Rules run after physics, so rule events follow physics events in frameEvents.
        rules.update(nowMs, physicsEvents)
        frameEvents += physicsEvents
        frameEvents += rules.drainEvents()
    }

    /**
     * Fraction of the next fixed sim step still owed to the accumulator — the "alpha" of a classic
     * fixed-timestep render interpolation.
     */
    fun getRenderAlpha(): Float =
        (stepAccumMs / 4.0).toFloat().coerceIn(0f, 1f)

    /**
     * Re-anchors the frame/step clocks after a pause, so the sim resumes from where it stopped instead
     * of crediting the gap as simulated time. Shifts the physics and rules clocks by the paused time and
     * clears the step accumulator.
     */
    fun resumeClock(nowMs: Long) {
        // If update has never run there is no gap to credit, so the clock is only seeded.
        if (lastUpdateMs >= 0L) {
            val gapMs = (nowMs - lastUpdateMs).coerceAtLeast(0L)
            physics.shiftClock(gapMs)
            rules.shiftClock(gapMs)
        }
        // Zeroing the accumulator discards the partial step owed before the pause.
        lastUpdateMs = nowMs
        stepAccumMs = 0.0
    }
}
