/*
 * Opens the bag menu for a given stack, titled with the name the item gives that stack, and passes
 * that same stack to AcademyPokeBagMenu so the menu edits it directly.
 */
package com.dorsalio.deltaclient.academy.pokebag

import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_3908

public class AcademyPokeBagMenuProvider(private val bag: class_1799) : class_3908 {
    override fun method_5476(): class_2561 = bag.method_7909().method_7864(bag)

    override fun createMenu(
        id: Int,
        inventory: class_1661,
        player: class_1657,
    ): AcademyPokeBagMenu = AcademyPokeBagMenu(id, inventory, bag)
}
