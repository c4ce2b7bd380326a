/*
 * The Academy Poké Bag: one per stack, a row count (size) of nine slots each and a rarity. Using
 * it opens the bag menu around the held stack on the server; AcademyTrinketBags opens a worn one
 * through open. A bag never goes inside another container item.
 */
package com.dorsalio.deltaclient.academy.items

import com.dorsalio.deltaclient.academy.pokebag.AcademyPokeBagMenuProvider
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1814
import net.minecraft.class_1937
import net.minecraft.class_3222

class AcademyPokeBagItem(
    val size: Int,
    rarity: class_1814,
) : class_1792(class_1792.class_1793().method_7894(rarity).method_7889(1)) {

    fun open(player: class_3222, stack: class_1799) {
        player.method_17355(AcademyPokeBagMenuProvider(stack))
    }

    override fun method_7836(world: class_1937, user: class_1657, hand: class_1268): class_1271<class_1799> {
        val stack = user.method_5998(hand)
        if (user is class_3222) {
            open(user, stack)
        }
        return class_1271.method_22427(stack)
    }

    override fun method_31568(): Boolean = false
}
