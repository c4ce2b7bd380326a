// Stand-in for Cobblemon's Bedrock animations (bone timelines of MoLang values or keyframes):
// only the members this mod calls. Running an animation moves, turns and scales the model's parts
// by each timeline's value at the time.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.bedrockk.molang.Expression
import com.bedrockk.molang.runtime.MoScope
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import java.util.TreeMap

/** A value of one channel (position, rotation or scale) of a bone over time. */
interface BedrockBoneValue {
    fun isEmpty(): Boolean

    /** The x, y and z at the time, in the state's MoLang environment. */
    fun resolve(time: Double, state: PosableState): DoubleArray
}

/** x, y and z as MoLang expressions; yMul flips y where the format asks. */
class MolangBoneValue(val x: Expression, val y: Expression, val z: Expression, val yMul: Int = 1) : BedrockBoneValue {
    override fun isEmpty() = false

    override fun resolve(time: Double, state: PosableState): DoubleArray {
        val environment = state.runtime.environment
        return doubleArrayOf(
            x.evaluate(MoScope(), environment).asDouble(),
            y.evaluate(MoScope(), environment).asDouble() * yMul,
            z.evaluate(MoScope(), environment).asDouble(),
        )
    }
}

enum class InterpolationType { SMOOTH, LINEAR }

/** One keyframe: the value reached at it (pre) and left from it (post). */
class BedrockAnimationKeyFrame(
    val time: Double,
    val pre: MolangBoneValue,
    val post: MolangBoneValue = pre,
    val interpolationType: InterpolationType = InterpolationType.LINEAR,
)

/** Keyframes by time; between two, the value is interpolated linearly. */
class BedrockKeyFrameBoneValue : TreeMap<Double, BedrockAnimationKeyFrame>(), BedrockBoneValue {
    override fun resolve(time: Double, state: PosableState): DoubleArray {
        val before = floorEntry(time) ?: firstEntry()
        val after = ceilingEntry(time) ?: lastEntry()
        val from = before.value.post.resolve(time, state)
        if (before.key == after.key) return from
        val to = after.value.pre.resolve(time, state)
        val t = (time - before.key) / (after.key - before.key)
        return DoubleArray(3) { from[it] + (to[it] - from[it]) * t }
    }
}

/** The position, rotation and scale channels of one bone. */
class BedrockBoneTimeline(val position: BedrockBoneValue?, val rotation: BedrockBoneValue?, val scale: BedrockBoneValue?)

open class BedrockAnimation(
    val name: String,
    val shouldLoop: Boolean,
    val animationLength: Double,
    val boneTimelines: Map<String, BedrockBoneTimeline>,
) {
    // Added for the disguise renderer.
    /** Fires the effect keyframes between the two times: the stand-in's animations carry none. */
    fun applyEffects(entity: net.minecraft.class_1297?, state: PosableState, previousSeconds: Float, newSeconds: Float) {
    }

    /** Poses the model's named parts for the time; false once a non-looping animation has ended. */
    fun run(
        model: PosableModel, state: PosableState, animationSeconds: Float, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, intensity: Float,
    ): Boolean = run(model.context, model.relevantPartsByName, model.rootPart, state, animationSeconds, limbSwing, limbSwingAmount, ageInTicks, intensity)

    /** Poses the named parts for the time; false once a non-looping animation has ended. */
    fun run(
        context: RenderContext?, parts: Map<String, net.minecraft.class_630>, rootPart: com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone?,
        state: PosableState, animationSeconds: Float, limbSwing: Float, limbSwingAmount: Float, ageInTicks: Float, intensity: Float,
    ): Boolean {
        var time = animationSeconds.toDouble()
        if (shouldLoop && animationLength > 0) time %= animationLength
        for ((name, timeline) in boneTimelines) {
            val part = parts[name] ?: continue
            timeline.position?.takeUnless { it.isEmpty() }?.resolve(time, state)?.let {
                part.field_3657 += (it[0] * intensity).toFloat()
                part.field_3656 -= (it[1] * intensity).toFloat()
                part.field_3655 += (it[2] * intensity).toFloat()
            }
            timeline.rotation?.takeUnless { it.isEmpty() }?.resolve(time, state)?.let {
                part.field_3654 += Math.toRadians(it[0] * intensity).toFloat()
                part.field_3675 += Math.toRadians(it[1] * intensity).toFloat()
                part.field_3674 += Math.toRadians(it[2] * intensity).toFloat()
            }
            timeline.scale?.takeUnless { it.isEmpty() }?.resolve(time, state)?.let {
                part.field_37938 *= it[0].toFloat()
                part.field_37939 *= it[1].toFloat()
                part.field_37940 *= it[2].toFloat()
            }
        }
        return shouldLoop || animationSeconds < animationLength
    }
}

/** A Bedrock animation run as a pose's idle animation. */
class BedrockPoseAnimation(val animation: BedrockAnimation) : PoseAnimation() {
    override fun apply(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) {
        animation.run(model, state, state.animationSeconds, limbSwing, limbSwingAmount, ageInTicks, intensity)
    }
}

/** A Bedrock animation started on a state, from the second it started. */
open class BedrockActiveAnimation(val animation: BedrockAnimation, var startedSeconds: Float = 0f) : ActiveAnimation {
    // Added for the disguise renderer.
    /** Starts the animation at the state's current second. */
    open fun start(state: PosableState) {
        startedSeconds = state.animationSeconds
    }

    override fun run(
        context: RenderContext, model: PosableModel, state: PosableState, limbSwing: Float, limbSwingAmount: Float,
        ageInTicks: Float, headYaw: Float, headPitch: Float, intensity: Float,
    ) = animation.run(model, state, state.animationSeconds - startedSeconds, limbSwing, limbSwingAmount, ageInTicks, intensity)
}
