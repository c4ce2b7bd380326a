/*
 * Maps a disguised player's state to a Cobblemon pose type, then finds a concrete pose for that
 * type on a model. The two methods share no state; a caller passes the result of resolve as the
 * desired type to choosePose.
 */
package com.dorsalio.deltaclient.disguise

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose
import com.cobblemon.mod.common.entity.PoseType
import net.minecraft.class_742

object DisguisePoseResolver {
    /**
     * Each list starts with its own key, so the desired type is tried first. Types without an
     * entry, such as STAND, are tried alone.
     */
    private val fallbacks: Map<PoseType, List<PoseType>> = mapOf(
        PoseType.GLIDE to listOf(PoseType.GLIDE, PoseType.FLY, PoseType.HOVER, PoseType.WALK, PoseType.STAND),
        PoseType.FLY to listOf(PoseType.FLY, PoseType.GLIDE, PoseType.HOVER, PoseType.WALK, PoseType.STAND),
        PoseType.HOVER to listOf(PoseType.HOVER, PoseType.FLY, PoseType.STAND),
        PoseType.SWIM to listOf(PoseType.SWIM, PoseType.FLOAT, PoseType.WALK, PoseType.STAND),
        PoseType.FLOAT to listOf(PoseType.FLOAT, PoseType.SWIM, PoseType.STAND),
        PoseType.SLEEP to listOf(PoseType.SLEEP, PoseType.STAND),
        PoseType.WALK to listOf(PoseType.WALK, PoseType.STAND),
    )

    fun resolve(player: class_742, flying: Boolean): PoseType {
        // True if either check passes, the second being a velocity value above 0.0001.
        val horizontalSpeed = (player.field_42108.method_48571() || player.method_18798().method_37268() > 0.0001)
        // The first matching branch wins, so a flying player who also passes the glide check gets
        // GLIDE, not FLY.
        return when {
            player.method_6113() -> PoseType.SLEEP
            player.method_5765() -> PoseType.STAND
            player.method_6128() -> PoseType.GLIDE
            player.method_5869() && horizontalSpeed -> PoseType.SWIM
            player.method_5869() -> PoseType.FLOAT
            player.method_5681() -> PoseType.SWIM
            flying && horizontalSpeed -> PoseType.FLY
            flying -> PoseType.HOVER
            horizontalSpeed -> PoseType.WALK
            else -> PoseType.STAND
        }
    }

    /** Tries the desired pose type and its fallbacks in order, then falls back
     *  to Cobblemon's `getFirstSuitablePose`. */
    fun choosePose(model: PosableModel, state: PosableState, desired: PoseType): Pose {
        // For example, if FLY is desired but unusable, this tries GLIDE, then HOVER, WALK and
        // STAND.
        for (pose in (fallbacks[desired] ?: listOf(desired))) {
            val species = model.getPose(pose) ?: continue
            if (species.isSuitable(state)) return species
        }
        // Reached only when no type in the chain has a pose that is both defined and suitable.
        return model.getFirstSuitablePose(state, desired)
    }
}
