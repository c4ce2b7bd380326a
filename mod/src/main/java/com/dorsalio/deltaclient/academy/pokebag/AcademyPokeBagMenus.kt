/*
 * Registers one menu type per bag size and maps a bag's row count to its type, which
 * AcademyPokeBagMenu needs in its constructor. init must run before forRows or any property read,
 * since the lateinit fields throw until init assigns them. Each factory builds the menu around a
 * new stack of the matching bag item rather than a carried one, so those menus compare bags by
 * item instead of by identity.
 */
package com.dorsalio.deltaclient.academy.pokebag

import com.dorsalio.deltaclient.academy.items.AcademyItems

import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3917
import net.minecraft.class_7701
import net.minecraft.class_7923

object AcademyPokeBagMenus {
    lateinit var small: class_3917<AcademyPokeBagMenu>
        private set
    lateinit var medium: class_3917<AcademyPokeBagMenu>
        private set
    lateinit var large: class_3917<AcademyPokeBagMenu>
        private set
    lateinit var huge: class_3917<AcademyPokeBagMenu>
        private set

    fun init() {
        small = register("small_poke_bag") {
            id,
            inventory,
            ->
            AcademyPokeBagMenu(id, inventory, class_1799(AcademyItems.SMALL_POKE_BAG))
        }

        medium = register("medium_poke_bag") {
            id,
            inventory,
            ->
            AcademyPokeBagMenu(id, inventory, class_1799(AcademyItems.MEDIUM_POKE_BAG))
        }

        large = register("large_poke_bag") {
            id,
            inventory,
            ->
            AcademyPokeBagMenu(id, inventory, class_1799(AcademyItems.LARGE_POKE_BAG))
        }

        huge = register("huge_poke_bag") {
            id,
            inventory,
            ->
            AcademyPokeBagMenu(id, inventory, class_1799(AcademyItems.HUGE_POKE_BAG))
        }
    }

    /**
     * Registers the type under the given path via class_2960.method_60656, then casts the
     * registered value back to the menu type.
     */
    private fun register(
        path: String,
        supplier: class_3917.class_3918<AcademyPokeBagMenu>,
    ): class_3917<AcademyPokeBagMenu> =
        class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60656(path),
            class_3917(supplier, class_7701.field_40182),
        ) as class_3917<AcademyPokeBagMenu>

    /**
     * Sizes outside 3 to 6 throw IllegalStateException, so a new bag size needs its own type added
     * here.
     */
    fun forRows(rows: Int): class_3917<AcademyPokeBagMenu> =
        when (rows) {
            3 -> small
            4 -> medium
            5 -> large
            6 -> huge
            else -> error("Unsupported Academy bag size: $rows")
        }
}
