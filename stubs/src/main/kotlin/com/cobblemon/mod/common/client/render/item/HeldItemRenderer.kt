// Stand-in for Cobblemon's HeldItemRenderer (draws a held item on a posable model's locator): only the
// members this mod calls. It records the items it was asked to draw.
package com.cobblemon.mod.common.client.render.item

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_4587
import net.minecraft.class_4597

class HeldItemRenderer {
    /** The items drawn, in order. */
    val drawn: MutableList<class_1799> = mutableListOf()

    /** Draws the item on the model posed by the state. */
    fun renderOnModel(
        item: class_1799,
        state: PosableState,
        matrices: class_4587,
        buffers: class_4597,
        light: Int,
        frontLight: Boolean,
        entity: class_1309?,
    ) {
        drawn.add(item)
    }
}
