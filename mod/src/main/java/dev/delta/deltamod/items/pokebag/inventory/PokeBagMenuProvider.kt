/*
 * Opens a bag: the menu shows the bag's rows through PokeBagMenu, titled with the bag's name, and
 * edits the very stack it is handed.
 */
package dev.delta.deltamod.items.pokebag.inventory

import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3908

class PokeBagMenuProvider(private val bag: class_1799) : class_3908 {
    override fun method_5476(): class_2561 = bag.method_7964()

    override fun createMenu(id: Int, inventory: class_1661, player: class_1657): class_1703 =
        PokeBagMenu(id, inventory, bag)
}
