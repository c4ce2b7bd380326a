/*
 * A sign item stacking to 16 that converts to a fallback stack with the same count, named with
 * this item's block name.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1822
import net.minecraft.class_2248
import net.minecraft.class_9334

/**
 * A sign item whose vanilla counterpart is [fallback], named after this item's block.
 */
class SimpleDeltaSignItem(block: class_2248, wallBlock: class_2248, val fallback: class_1792) :
    class_1822(class_1792.class_1793().method_7889(16), block, wallBlock), DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // The result is a new stack, so only the count and the name component survive, e.g. 3
        // signs become 3 fallback items.
        val result = class_1799(fallback, stack.method_7947())
        result.method_57379(class_9334.field_50239, method_7711().method_9518())
        return result
    }

    override fun getVanillaItem(): class_1792 {
        return fallback
    }
}
