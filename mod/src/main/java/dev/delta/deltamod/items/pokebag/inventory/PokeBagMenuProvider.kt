/*
 * Opens a bag: the menu shows the bag's PokeBagContainer in rows of nine slots, titled with the
 * bag's name.
 */
package dev.delta.deltamod.items.pokebag.inventory

import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1707
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3908
import net.minecraft.class_3917

class PokeBagMenuProvider(private val bag: class_1799) : class_3908 {
    override fun method_5476(): class_2561 = bag.method_7964()

    override fun createMenu(id: Int, inventory: class_1661, player: class_1657): class_1703 {
        val size = (bag.method_7909() as PokeBagItem).size
        return class_1707(class_3917.field_17327, id, inventory, PokeBagContainer(size, bag), size / 9)
    }
}
