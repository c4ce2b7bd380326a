package com.dorsalio.deltaclient.disguise

import com.cobblemon.mod.common.api.scheduling.ClientTaskTracker
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.entity.PoseType
import net.minecraft.class_1297
import net.minecraft.class_2960

/**
 * A [PosableState] for disguises, which are not backed by a real entity.
 */
class DisguisePosableState : PosableState() {

    /** Client-side task tracker used for scheduling on this state. */
    override val schedulingTracker: ClientTaskTracker
        get() = ClientTaskTracker

    /** Disguises have no backing entity. */
    override fun getEntity(): class_1297? = null

    /** Entity passed to the effect animations run on this state. */
    var effectsEntity: class_1297? = null

    /** Species and aspects this state was last configured for. */
    var configuredSpecies: class_2960? = null
    var configuredAspects: Set<String> = emptySet()

    /** Pose type this state should currently be in. */
    var targetPoseType: PoseType? = null

    /** Limb swing accumulated across frames. */
    var accumulatedLimbSwing: Float = 0f

    /** Walk position at the last sample; NaN until first sampled. */
    var lastWalkPosition: Float = Float.NaN

    /**
     * Seconds the player has probably been airborne.
     */
    var airborneSeconds = 0f

    /**
     * Render Y at the last sample; NaN when unknown.
     */
    var lastRenderY = Double.NaN
    private var lastNanos = 0L

    override fun updatePartialTicks(partialTicks: Float) {
        // The clock is read before advancing so effects see the window from the old time to the
        // new one.
        val previous = animationSeconds
        currentPartialTicks += partialTicks
        runEffects(effectsEntity, previous, animationSeconds)
    }

    fun expirePrimaryAnimation() {
        val animation = primaryAnimation ?: return
        // The animation expires once its start plus duration has been reached. It is cleared
        // before afterAction runs, so a new primary animation set there is kept.
        if (animation.started + animation.duration <= animationSeconds) {
            primaryAnimation = null
            animation.afterAction.accept(Unit)
        }
    }

    /** Wall-clock time since the last call in ticks (50 ms), clamped to 0..5. */
    fun frameDeltaTicks(): Float {
        val now = System.nanoTime()
        // The first call has no earlier sample and returns 0. A 100 ms gap gives 2 ticks.
        val dt = if (lastNanos == 0L) 0f else ((now - lastNanos) / 50_000_000.0).toFloat()
        lastNanos = now
        // A gap this long is a pause or load stall, not movement:
        // reset the airborne tracking so it isn't counted as a jump.
        if (dt > 10f) { airborneSeconds = 0f; lastRenderY = Double.NaN }
        // Gaps over 5 ticks are capped at 5, so one stalled frame can't jump the animation far
        // ahead.
        return dt.coerceIn(0f, 5f)
    }
}
