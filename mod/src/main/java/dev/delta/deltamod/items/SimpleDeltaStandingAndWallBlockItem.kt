/*
 * An item placing either a standing or a wall block, with default stack size and a fixed direction
 * passed to its base. It converts to its vanilla fallback by copying the count and naming the
 * result after this item's block.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1827
import net.minecraft.class_2248
import net.minecraft.class_2350
import net.minecraft.class_9334

/**
 * A standing and wall block item whose vanilla counterpart is [fallback], named after this item's block.
 */
class SimpleDeltaStandingAndWallBlockItem(block: class_2248, wallBlock: class_2248, val fallback: class_1792) :
    class_1827(block, wallBlock, class_1792.class_1793(), class_2350.field_11033), DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // A fresh stack is built, so 12 items become 12 fallback items carrying only the block's
        // name component.
        val result = class_1799(fallback, stack.method_7947())
        result.method_57379(class_9334.field_50239, method_7711().method_9518())
        return result
    }

    override fun getVanillaItem(): class_1792 {
        return fallback
    }
}
