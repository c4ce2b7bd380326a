/*
 * Mirrors a bag stack's contents into a fixed-size in-memory list. The list is read once in init.
 * Every mutating method ends with method_5431, so after any call the stack's component matches
 * items. stackMultiplier, taken from the bag's item, chooses which component is read and written
 * and also scales the stack limits.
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

/**
 * Container view over a Poké Bag's stored items. The items are read from the stack's data
 * component into [items] on creation and written back to it on every change (see
 * [method_5431]).
 *
 * At `stackMultiplier == 1` the vanilla container component is used; higher multipliers are
 * stored in the custom [DeltaDataComponents.BIG_CONTAINER] component instead.
 */
class PokeBagContainer(val size: Int, val backpack: class_1799) : class_1263 {

    /**
     * A stack whose item is not a PokeBagItem gets multiplier 1, so it uses the vanilla component.
     */
    private val stackMultiplier: Int = (backpack.method_7909() as? PokeBagItem)?.stackMultiplier ?: 1

    /**
     * Fixed at size slots and filled with empty stacks first, so a bag with no stored component
     * opens empty.
     */
    val items = class_2371.method_10213(size, class_1799.field_8037)

    init {
        if (stackMultiplier > 1) {
            backpack.method_57824(DeltaDataComponents.BIG_CONTAINER)?.copyInto(items)
        } else {
            // Read data from backpack into memory
            val component: class_9288? = backpack.method_57824(class_9334.field_49622)
            component?.method_57492(items)
        }
    }

    override fun method_5439(): Int {
        return size
    }

    override fun method_5442(): Boolean {
        return items.all { it.method_7960() }
    }

    override fun method_5438(slot: Int): class_1799 {
        return items[slot]
    }

    override fun method_5434(slot: Int, amount: Int): class_1799? {
        // The result is taken from the list before the write-back, and the component is rewritten
        // even when nothing was removed.
        val result = class_1262.method_5430(items, slot, amount)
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

    /** Writes [items] back to the stack's data component. */
    override fun method_5431() {
        if (stackMultiplier > 1) {
            backpack.method_57379(DeltaDataComponents.BIG_CONTAINER, BigContainerContents.fromItems(items))
        } else {
            backpack.method_57379(class_9334.field_49622, class_9288.method_57493(items))
        }
    }

    /** Per-slot ceiling, scaled by the stack multiplier. */
    override fun method_5444(): Int = 99 * stackMultiplier

    /**
     * For example, base 16 with multiplier 4 gives min(64, 396) = 64, and base 64 with multiplier
     * 2 gives 128. Items with base 1 return 1 whatever the multiplier.
     */
    override fun method_58350(stack: class_1799): Int {
        // Unstackable items stay unstackable.
        val base = stack.method_7914()
        if (base <= 1) return 1

        // Scale by the multiplier, capped at the per-slot ceiling.
        return minOf(base * stackMultiplier, method_5444())
    }

    override fun method_5443(player: class_1657): Boolean {
        return player.method_31548().method_7379(backpack)
    }

    override fun method_5448() {
        // Writing back after clearing stores an all-empty contents in the component rather than
        // removing it.
        items.clear()
        method_5431()
    }
}
