/*
 * Keeps a bag item's stored contents and a live slot list in step. The constructor copies the
 * stored items into a fixed-size list. Every mutating method then writes the whole list back onto
 * the bag stack through method_5431. stackMultiplier decides both which component init reads and
 * which one method_5431 writes, so those two branches must change together.
 */
package dev.delta.deltamod.items.pokebag.inventory

import dev.delta.deltamod.items.DeltaDataComponents
import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.GemBagMaterials
import dev.delta.deltamod.items.pokebag.PokeBagItem

import net.minecraft.class_1262
import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2371
import net.minecraft.class_9288
import net.minecraft.class_9334

/**
 * A container backed by the item list stored in a bag's data components. Each slot holds up to
 * 99 items, widened by [PokeBagItem.stackMultiplier]: bags with a multiplier above 1 keep their
 * items in [DeltaDataComponents.BIG_CONTAINER], all others in the vanilla container component.
 *
 * The handler writes back to [backpack] whenever its contents change.
 */
class PokeBagContainer(
    val size: Int,
    val backpack: class_1799,
) : class_1263 {
    /**
     * Falls back to 1 when the item is not a PokeBagItem, which selects the vanilla component path
     * in init, method_5431 and the capacity methods.
     */
    private val stackMultiplier: Int =
        (backpack.method_7909() as? PokeBagItem)?.stackMultiplier ?: 1
    internal val isGemBag: Boolean = backpack.method_31574(DeltaItems.GEM_BAG)
    /**
     * Starts as size empty slots; when the bag carries no matching component, the safe calls in
     * init skip the copy and the slots stay empty.
     */
    val items = class_2371.method_10213(size, class_1799.field_8037)

    init {
        if (stackMultiplier > 1) {
            backpack
                .method_57824(DeltaDataComponents.BIG_CONTAINER)
                ?.copyInto(items)
        } else {
            backpack
                .method_57824(class_9334.field_49622)
                ?.method_57492(items)
        }
    }

    override fun method_5439(): Int = size

    override fun method_5442(): Boolean = items.all { it.method_7960() }

    override fun method_5438(slot: Int): class_1799 = items[slot]

    /**
     * Rejects items that cannot fit inside container items; Gem Bags additionally only accept
     * what [GemBagMaterials] accepts.
     */
    override fun method_5437(slot: Int, stack: class_1799): Boolean = stack.method_7909().method_31568() && (!isGemBag || GemBagMaterials.accepts(stack))
    /**
     * The list is changed first and written back second, so the bag's stored copy never lags
     * behind what the caller received.
     */
    override fun method_5434(slot: Int, amount: Int): class_1799? {
        val result = class_1262.method_5430(items, slot, amount)
        method_5431()
        return result
    }

    override fun method_5441(slot: Int): class_1799? {
        val result = class_1262.method_5428(items, slot)
        method_5431()
        return result
    }

    /**
     * Each single-slot write serializes the whole list again, so filling many slots rewrites the
     * component once per slot.
     */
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

    override fun method_5444(): Int = 99 * stackMultiplier

    /**
     * Unstackable items stay at 1. With multiplier 4, a 64-max item gets min(256, 396) = 256, and
     * a 16-max item gets 64.
     */
    override fun method_58350(stack: class_1799): Int {
        val maxStackSize = stack.method_7914()
        return if (maxStackSize <= 1) {
            1
        } else {
            minOf(maxStackSize * stackMultiplier, method_5444())
        }
    }

    /**
     * The menu stays usable only while method_7379 on the player's inventory reports the bag
     * stack.
     */
    override fun method_5443(player: class_1657): Boolean = player.method_31548().method_7379(backpack)
    /**
     * Writing back after clearing also empties the list stored on the bag.
     */
    override fun method_5448() {
        items.clear()
        method_5431()
    }
}
