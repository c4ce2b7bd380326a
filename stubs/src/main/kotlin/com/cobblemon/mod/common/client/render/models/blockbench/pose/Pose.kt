// Stand-in for Cobblemon's Pose (a named pose of a posable model): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench.pose

import com.cobblemon.mod.common.entity.PoseType

class Pose(val poseName: String, val poseTypes: Set<PoseType>)
