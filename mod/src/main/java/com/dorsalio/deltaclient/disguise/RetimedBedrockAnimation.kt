package com.dorsalio.deltaclient.disguise

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

import net.minecraft.class_1297

/**
 * A [BedrockActiveAnimation] that plays the same clip at a different speed and/or starting at a mid-point.
 * With `skipSeconds = 0` and `speed = 1` it behaves like a normally-played animation.
 *
 * [BedrockActiveAnimation.run] reads `state.animationSeconds` fresh every frame, so it can't be handed a different
 * clock directly — that clock is shared by every animation on the state. Instead, each frame's shared
 * `state.animationSeconds` is converted to this animation's own authored time from the moment it started
 * ([realStarted]) via [toAuthoredTime], and `startedSeconds` is moved to `current - authoredTime` right before
 * calling into the parent. This shifts where this animation's local zero-point sits on the shared timeline.
 */
class RetimedBedrockAnimation(
    animation: BedrockAnimation,
    private val speed: Float,
    private val skipSeconds: Float,
) : BedrockActiveAnimation(animation) {

    /**
     * Zero until start runs; run and applyEffects measure from this value, so calling them before
     * start treats shared time 0 as the origin.
     */
    private var realStarted = 0F

    override fun start(state: PosableState) {
        super.start(state)
        // super.start set startedSeconds to the current shared value — remember it as this animation's origin
        // on that timeline.
        realStarted = startedSeconds
    }

    /** The local, authored time this animation is at when the shared clock reads [realSeconds]. */
    private fun toAuthoredTime(realSeconds: Float) = skipSeconds + (realSeconds - realStarted) * speed

    override fun run(
        context: RenderContext,
        model: PosableModel,
        state: PosableState,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        headYaw: Float,
        headPitch: Float,
        intensity: Float
    ): Boolean {
        // Worked example: with realStarted = 10, speed = 2 and skipSeconds = 1, a shared time of
        // 12 gives authored time 5, so startedSeconds becomes 7 and the parent computes 12 - 7 =
        // 5. This must be reassigned every frame, because the offset grows as the shared clock
        // advances.
        startedSeconds = state.animationSeconds - toAuthoredTime(state.animationSeconds)
        return super.run(context, model, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch, intensity)
    }

    /**
     * Fires timed effects for the interval ([previousSeconds], [newSeconds]) — both in shared-timeline terms —
     * converted into authored time before evaluating against the clip's effect timelines.
     */
    fun applyEffects(entity: class_1297?, state: PosableState, previousSeconds: Float, newSeconds: Float) {
        // Both bounds go through the same mapping, so with speed > 1 the authored interval is
        // wider than the shared one and more effect keyframes can fall inside it per frame.
        animation.applyEffects(entity, state, toAuthoredTime(previousSeconds), toAuthoredTime(newSeconds))
    }

    /** The duration (in shared-timeline seconds) of the part of the clip actually played. */
    fun getDuration(): Float = ((animation.animationLength.toFloat() - skipSeconds) / speed).coerceAtLeast(0F)
}
