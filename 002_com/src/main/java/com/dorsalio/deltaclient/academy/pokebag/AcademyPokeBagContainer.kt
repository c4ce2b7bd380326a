/*
 * Exposes the contents of a bag item stack as an inventory of fixed size. Slots are copied out of
 * the stack's container component when the container is created. Every change writes the whole
 * list back into that component, so the stack always matches the current slots.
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

class AcademyPokeBagContainer(
    private val size: Int,
    public val backpack: class_1799
) : class_1263 {
    private val items = class_2371.method_10213(size, class_1799.field_8037)

    init {
        backpack.method_57824(class_9334.field_49622)?.method_57492(items)
    }

    override fun method_5439() = size

    override fun method_5442() = items.all { it.method_7960() }

    override fun method_5438(slot: Int): class_1799 = items[slot]

    override fun method_5434(slot: Int, amount: Int): class_1799 =
            class_1262.method_5430(items, slot, amount).also { method_5431() }

    override fun method_5441(slot: Int): class_1799 =
            class_1262.method_5428(items, slot).also { method_5431() }

    override fun method_5447(slot: Int, stack: class_1799) {
        items[slot] = stack
        method_5431()
    }

    override fun method_5431() {
        backpack.method_57379(class_9334.field_49622, class_9288.method_57493(items))
    }

    override fun method_5443(player: class_1657): Boolean {
        // The client always allows use. The server requires this exact stack object, compared by
        // identity, to be in the player's inventory or equipped as a trinket, so an equal copy
        // does not count.
        if (player.method_37908().field_9236) return true
        return (0 until player.method_31548().method_5439()).any { player.method_31548().method_5438(it) === backpack }
            || (FabricLoader.getInstance().isModLoaded("trinkets")
            && AcademyTrinketBags.isEquipped(player, backpack))
    }

    override fun method_5448() {
        items.clear()
        method_5431()
    }
}
