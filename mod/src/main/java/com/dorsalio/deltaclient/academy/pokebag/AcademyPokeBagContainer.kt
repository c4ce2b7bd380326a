/*
 * Keeps a fixed number of slots in a list tied to the bag stack it was built with. The init block
 * copies the stack's component into the list, and every change afterwards rewrites the whole
 * component from the list through method_5431, so the stack stays in step with the slots. A player
 * may keep using the container only while this exact stack instance sits in their inventory or,
 * when trinkets is loaded, while AcademyTrinketBags reports it equipped.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.dorsalio.deltaclient.academy.compat.AcademyTrinketBags
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1262
import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2371
import net.minecraft.class_9288
import net.minecraft.class_9334

/**
 * The Poke Bag's backing inventory. The bag's contents live in the bag stack's
 * container data component; every inventory change is written straight back
 * into the backpack stack.
 */
class AcademyPokeBagContainer(private val size: Int, val backpack: class_1799) : class_1263 {
    /**
     * Every slot starts as class_1799.field_8037, so slots the component doesn't fill keep that
     * value.
     */
    private val items: class_2371<class_1799> =
        class_2371.method_10213<class_1799>(size, class_1799.field_8037)

    init {
        // When the stack has no such component, ?. skips the copy and every slot keeps its
        // starting value.
        backpack.method_57824(class_9334.field_49622)?.method_57492(items)
    }

    override fun method_5439(): Int = size

    override fun method_5442(): Boolean = items.all { it.method_7960() }

    override fun method_5438(slot: Int): class_1799 = items[slot]

    override fun method_5434(slot: Int, amount: Int): class_1799 =
        class_1262.method_5430(items, slot, amount).also { method_5431() }

    override fun method_5441(slot: Int): class_1799 =
        class_1262.method_5428(items, slot).also { method_5431() }

    override fun method_5447(slot: Int, stack: class_1799) {
        items[slot] = stack
        method_5431()
    }

    /** Writes the slots back into the backpack stack */
    override fun method_5431() {
        backpack.method_57379(class_9334.field_49622, class_9288.method_57493(items))
    }

    override fun method_5443(player: class_1657): Boolean {
        // On the side where field_9236 is set, this returns true without checking anything.
        // Otherwise === needs the very instance passed to the constructor, so an equal copy of the
        // bag does not count.
        if (player.method_37908().field_9236) return true
        return (0 until player.method_31548().method_5439()).any { player.method_31548().method_5438(it) === backpack } ||
            (FabricLoader.getInstance().isModLoaded("trinkets") &&
                AcademyTrinketBags.isEquipped(player, backpack))
    }

    override fun method_5448() {
        // The write-back right after clearing keeps the stack's component matching the cleared
        // list.
        items.clear()
        method_5431()
    }
}
