/*
 * A hanging sign item stacking to 16 that can turn into a stack of its vanilla fallback, keeping
 * the count and naming it after this item's block.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_7707
import net.minecraft.class_9334

/**
 * A hanging sign item whose vanilla counterpart is [fallback], named after this item's block.
 */
class SimpleDeltaHangingSignItem(block: class_2248, wallBlock: class_2248, val fallback: class_1792) :
    class_7707(block, wallBlock, class_1792.class_1793().method_7889(16)), DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // Only the count and the block's name carry over, e.g. 7 hanging signs become 7 fallback
        // items; other components of the original stack are dropped.
        val result = class_1799(fallback, stack.method_7947())
        result.method_57379(class_9334.field_50239, method_7711().method_9518())
        return result
    }

    override fun getVanillaItem(): class_1792 {
        return fallback
    }
}
