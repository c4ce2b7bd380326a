// Stand-in for Cobblemon's PosableState (the animation state a posable model is drawn with): only
// the members this mod calls. It keeps the model, aspects, age and partial ticks it is given.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.entity.PoseType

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
        private set

    /** Sets the part of the tick drawn at. */
    fun updatePartialTicks(partialTicks: Float) {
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
}
