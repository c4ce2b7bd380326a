// Stand-in for Cobblemon's Bone (a part of a posable model): only the members this mod calls.
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import net.minecraft.class_4587
import net.minecraft.class_4588

interface Bone : com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone {
    /** Emits the part's vertices into the buffer. */
    fun render(context: RenderContext, stack: class_4587, buffer: class_4588, packedLight: Int, packedOverlay: Int, color: Int)
}
