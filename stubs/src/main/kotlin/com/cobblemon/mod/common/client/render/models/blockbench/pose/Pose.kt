// Stand-in for Cobblemon's Pose (a named pose of a posable model): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.pose

import com.cobblemon.mod.common.entity.PoseType

class Pose(var poseName: String, val poseTypes: Set<PoseType>) {
    /** The parts this pose puts at fixed transformations. */
    var transformedParts: Array<ModelPartTransformation> = emptyArray()

    /** The animations the pose runs while it holds. */
    var animations: Array<com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation> = emptyArray()

    /** The quirks the pose plays now and then. */
    var quirks: Array<com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<*>> = emptyArray()

    // Added for the disguise pose resolver.
    /** When the pose may be chosen for a state; null is always. */
    var condition: ((com.cobblemon.mod.common.client.render.models.blockbench.PosableState) -> Boolean)? = null

    /** Whether the pose may be chosen for the state: its condition, or always. */
    fun isSuitable(state: com.cobblemon.mod.common.client.render.models.blockbench.PosableState): Boolean =
        condition?.invoke(state) ?: true
}
