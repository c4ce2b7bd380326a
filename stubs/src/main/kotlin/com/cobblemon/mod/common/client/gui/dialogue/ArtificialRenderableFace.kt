// Stand-in for Cobblemon's ArtificialRenderableFace (a dialogue portrait of a species or NPC model
// that is not in the world): only the members this mod calls.
package com.cobblemon.mod.common.client.gui.dialogue

import com.cobblemon.mod.common.api.gui.drawPosablePortrait
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState
import net.minecraft.class_2960
import net.minecraft.class_332

class ArtificialRenderableFace(
    val modelType: String,
    val identifier: class_2960,
    val aspects: Set<String>,
    val isLeftSide: Boolean,
) {
    private val state = FloatingState().also { it.currentAspects = aspects }

    /** Draws the portrait model. */
    fun render(drawContext: class_332, partialTicks: Float) {
        drawPosablePortrait(identifier, drawContext.method_51448(), state = state, partialTicks = partialTicks)
    }
}
