// Stand-in for Cobblemon's PosableState (the animation state a posable model is drawn with): only
// the members this mod calls. It keeps the model, aspects, age and partial ticks it is given.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.bedrockk.molang.runtime.MoLangRuntime
import com.bedrockk.molang.runtime.struct.QueryStruct
import com.cobblemon.mod.common.api.scheduling.SchedulingTracker
import com.cobblemon.mod.common.entity.PoseType
import net.minecraft.class_1297

abstract class PosableState {
    /** The aspects the model is drawn with. */
    var currentAspects: Set<String> = emptySet()

    /** The model last drawn with this state, or null. */
    var currentModel: PosableModel? = null

    /** Age in ticks. */
    var age: Int = 0
        private set

    /** The part of the tick drawn at. */
    var currentPartialTicks: Float = 0f

    /** Sets the part of the tick drawn at. */
    open fun updatePartialTicks(partialTicks: Float) {
        currentPartialTicks = partialTicks
    }

    /** Sets the age in ticks. */
    fun updateAge(age: Int) {
        this.age = age
    }

    /** The pose type the state was put in, or null. */
    var currentPoseType: PoseType? = null
        private set

    /** Puts the state in the first pose of this type. */
    fun setPoseToFirstSuitable(poseType: PoseType) {
        currentPoseType = poseType
    }

    /** The entity drawn with this state, or null. */
    open fun getEntity(): class_1297? = null

    /** Runs work scheduled against this state. */
    open val schedulingTracker = SchedulingTracker()

    /** The query functions this state offers its model's scripts. */
    val functions = QueryStruct(hashMapOf())

    /** The MoLang runtime the model's scripts run in. */
    val runtime = MoLangRuntime()

    /** The name of the pose the state is in, or null. */
    var currentPose: String? = null

    /** Puts the state in the named pose. */
    fun setPose(pose: String) {
        currentPose = pose
    }

    /** How far the animations have run, in seconds: age and partial ticks at 20 ticks a second. */
    val animationSeconds: Float get() = (age + currentPartialTicks) / 20f

    /** The part of the tick drawn at. */
    val partialTicks: Float get() = currentPartialTicks

    /** Prepares the state for a frame: nothing to prepare here. */
    open fun preRender() {
    }

    /** Markers the renderers set for the frame. */
    val renderMarkers: MutableSet<String> = mutableSetOf()

    /** The animation that overrides the pose, or null. */
    var primaryAnimation: com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation? = null

    /** The running animations. */
    val activeAnimations: MutableList<com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation> = mutableListOf()

    /** The quirks' data by quirk. */
    val quirks: MutableMap<com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<*>, com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData> = mutableMapOf()

    /** How strongly the pose shows under a primary animation. */
    var poseIntensity: Float = 1f

    /** Named numbers the animations keep between frames. */
    val numbers: MutableMap<String, Float> = mutableMapOf()

    /** Whether an idle animation runs: when its condition holds. */
    open fun shouldIdleRun(animation: com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation, requiredIntensity: Float): Boolean =
        animation.condition(this) && poseIntensity > requiredIntensity

    /** How strongly an idle animation shows: the pose intensity. */
    open fun getIdleIntensity(animation: com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation): Float = poseIntensity

    // Added for the Pokemon batcher (render.pokemon.BonePalette).
    /** The entity's locator matrices, by locator name. */
    val locatorStates: MutableMap<String, com.cobblemon.mod.common.client.render.MatrixWrapper> = mutableMapOf()

    // Added for the disguise renderer.
    /** Runs the timed effects (sounds, particles) of the running animations: none in the stand-in. */
    open fun runEffects(entity: class_1297?, previousSeconds: Float, newSeconds: Float) {
    }

    /** Starts the primary animation now. */
    fun addPrimaryAnimation(animation: com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation) {
        animation.started = animationSeconds
        (animation.animation as? com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation)?.start(this)
        primaryAnimation = animation
    }

    /** Starts the animation beside the running ones, then runs the action. */
    fun addActiveAnimation(animation: com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation, afterAdded: () -> Unit) {
        (animation as? com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation)?.start(this)
        activeAnimations.add(animation)
        afterAdded()
    }
}
