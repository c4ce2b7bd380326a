// Stand-in for Cobblemon's AnimatedModelTextureSupplier (a texture that cycles through frames): only
// the members this mod calls.
package com.cobblemon.mod.common.client.render

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960

class AnimatedModelTextureSupplier(
    /** Whether the frames blend into one another. */
    val interpolation: Boolean,
    /** The frames, in order. */
    val frames: List<class_2960>,
    /** Frames a second. */
    val fps: Float,
) : ModelTextureSupplier {
    /** The frame for the state's animation time. */
    override fun invoke(state: PosableState): class_2960? =
        if (frames.isEmpty()) null else frames[(state.animationSeconds * fps).toInt().mod(frames.size)]
}
