// Stand-in for Cobblemon's ReferenceRenderableFace (a dialogue portrait of an entity in the world):
// only the members this mod calls.
package com.cobblemon.mod.common.client.gui.dialogue

import com.cobblemon.mod.common.entity.PosableEntity
import net.minecraft.class_332

class ReferenceRenderableFace(
    val entity: PosableEntity,
    val isLeftSide: Boolean,
) {
    /** Draws the entity's face model: there is no model renderer here, so nothing is drawn. */
    fun render(drawContext: class_332, partialTicks: Float) {
    }
}
