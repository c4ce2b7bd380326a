/*
 * Presents the stack held in backpack as an inventory of size slots, loading them once in init and
 * writing them back through method_5431. The component used depends on stackMultiplier:
 * BIG_CONTAINER via BigContainerContents when it is above 1, class_9334.field_49622 otherwise.
 * Each override that changes items calls method_5431 afterwards, so the backpack stack stays in
 * step with the slots.
 */
package dev.delta.deltamod.items.pokebag.inventory

import dev.delta.deltamod.items.DeltaDataComponents
import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.minecraft.class_1262
import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2371
import net.minecraft.class_9288
import net.minecraft.class_9334

class PokeBagContainer(
    val size: Int,
    val backpack: class_1799,
) : class_1263 {
    val items = class_2371.method_10213(size, class_1799.field_8037)
    /**
     * Falls back to 1 when the backpack's item is not a PokeBagItem, which selects the
     * class_9334.field_49622 path in both init and method_5431.
     */
    private val stackMultiplier: Int = (backpack.method_7909() as? PokeBagItem)?.stackMultiplier ?: 1

    init {
        // Bags with multiplied stacks keep their contents in the custom component.
        if (stackMultiplier > 1) {
            backpack.method_57824(DeltaDataComponents.BIG_CONTAINER)?.copyInto(items)
        } else {
            backpack.method_57824(class_9334.field_49622)?.method_57492(items)
        }
    }

    override fun method_5439(): Int = size

    override fun method_5442(): Boolean = items.all { it.method_7960() }

    override fun method_5438(slot: Int): class_1799 = items[slot]

    override fun method_5434(slot: Int, count: Int): class_1799? {
        val result = class_1262.method_5430(items, slot, count)
        method_5431()
        return result
    }

    override fun method_5441(slot: Int): class_1799? {
        val result = class_1262.method_5428(items, slot)
        method_5431()
        return result
    }

    override fun method_5447(slot: Int, stack: class_1799?) {
        items[slot] = stack
        method_5431()
    }

    override fun method_5431() {
        if (stackMultiplier > 1) {
            backpack.method_57379(DeltaDataComponents.BIG_CONTAINER, BigContainerContents.fromItems(items))
        } else {
            backpack.method_57379(class_9334.field_49622, class_9288.method_57493(items))
        }
    }

    /**
     * The slot limit scales with the bag, e.g. 99 * 4 = 396 for a multiplier of 4.
     */
    override fun method_5444(): Int = 99 * stackMultiplier

    override fun method_58350(stack: class_1799): Int {
        val vanillaMax = stack.method_7914()
        // Stacks whose own limit is 1 stay at 1; otherwise, e.g., 16 * 4 = 64 for a multiplier of
        // 4, capped by method_5444.
        return if (vanillaMax <= 1) 1 else minOf(vanillaMax * stackMultiplier, method_5444())
    }

    override fun method_5443(player: class_1657): Boolean = player.method_31548().method_7379(backpack)

    override fun method_5448() {
        items.clear()
        method_5431()
    }
}
