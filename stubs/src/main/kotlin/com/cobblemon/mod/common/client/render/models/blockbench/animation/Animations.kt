// Stand-in for Cobblemon's posable-model animations (active, pose, primary, transition and look animations): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.animation

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import java.util.function.Consumer

/** An animation started on a state; false from run ends it. */
interface ActiveAnimation {
    fun run(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ): Boolean
}

/** An animation a pose runs while its condition holds. */
abstract class PoseAnimation {
    var condition: (PosableState) -> Boolean = { true }

    abstract fun apply(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    )
}

/** The blend from one pose to another. */
open class PoseTransitionAnimation(val beforePose: Pose, val afterPose: Pose, val durationTicks: Int = 10) : ActiveAnimation {
    // Added for PoseTransitionAnimationMixin.
    /** The blend's curve, from progress to the incoming pose's weight. */
    var curve: (Float) -> Float = { it }

    /** Whether the start and end times were set. */
    var initialized = false

    /** When the blend starts and ends, in animation seconds. */
    var startTime = 0f
    var endTime = 0f

    /** Starts the blend at the state's animation time. */
    fun initialize(state: PosableState) {
        initialized = true
        startTime = state.animationSeconds
        endTime = startTime + durationTicks / 20f
    }

    override fun run(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) = false
}

/** An animation that takes over the pose for its duration, faded in and out by the curve. */
class PrimaryAnimation(
    val animation: ActiveAnimation,
    var started: Float = 0f,
    val duration: Float = 1f,
    val curve: (Float) -> Float = { 1f },
    val afterAction: Consumer<Unit> = Consumer { },
) : ActiveAnimation by animation {
    // Added for the disguise renderer.
    /** Labels of the pose's animations this one leaves running. */
    var excludedLabels: Set<String> = emptySet()

    /** Whether this is a pose-to-pose transition. */
    var isTransition: Boolean = false

    constructor(animation: ActiveAnimation, curve: (Float) -> Float, excludedLabels: Set<String>, isTransition: Boolean) :
        this(animation, curve = curve) {
        this.excludedLabels = excludedLabels
        this.isTransition = isTransition
    }
}

/** Turns one bone toward the head's yaw and pitch, within limits. */
class SingleBoneLookAnimation(
    val bone: Bone?,
    val pitchMultiplier: Float = 1f,
    val yawMultiplier: Float = 1f,
    val maxPitch: Float = 70f,
    val minPitch: Float = -45f,
    val maxYaw: Float = 45f,
    val minYaw: Float = -45f,
) : PoseAnimation() {
    override fun apply(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) {
        val part = bone as? net.minecraft.class_630 ?: return
        part.field_3654 += Math.toRadians((pitchMultiplier * headPitch.coerceIn(minPitch, maxPitch) * intensity).toDouble()).toFloat()
        part.field_3675 += Math.toRadians((yawMultiplier * headYaw.coerceIn(minYaw, maxYaw) * intensity).toDouble()).toFloat()
    }
}
