/*
 * A block item for a two-block-tall block. When it is placed, it also writes an upper-half state
 * one position up. Like the other Delta block items, it converts to its fallback with the stack
 * count and the block's name component.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2741
import net.minecraft.class_2756
import net.minecraft.class_9334

class SimpleDeltaDoubleHighBlockItem(block: class_2248, val fallback: class_1792) :
    class_1747(block, class_1792.class_1793()),
    DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        val converted = class_1799(fallback, stack.method_7947())
        converted.method_57379(class_9334.field_50239, method_7711().method_9518())
        return converted
    }
    override fun getVanillaItem(): class_1792 = fallback

    override fun method_7708(blockPlaceContext: class_1750, blockState: class_2680): Boolean {
        // Place the top half
        val level = blockPlaceContext.method_8045()
        val pos = blockPlaceContext.method_8037().method_10084()
        val topState =
            blockState.method_11657(
                class_2741.field_12533,
                class_2756.field_12609
            )
        // The top half is written before super places the lower state, using flag value 27 as
        // given. The method's result comes from super alone, whatever this write did.
        level.method_8652(pos, topState, 27)
        return super.method_7708(blockPlaceContext, blockState)
    }
}
