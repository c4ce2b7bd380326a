/*
 * Registers one menu type per bag item under the delta namespace, named as the bags were first
 * named (`small_poke_bag` …). Two bags may share a row count (the gem bag and the small bag), so
 * the type is picked by the bag's item, not by its rows. Each factory builds the client's menu
 * around a new stack of its bag item; registration runs when the object is first touched, and
 * initialise exists only to force that.
 */
package dev.delta.deltamod.items.pokebag.inventory

import dev.delta.deltamod.items.DeltaItems
import dev.delta.deltamod.items.pokebag.PokeBagItem
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_3917
import net.minecraft.class_7701
import net.minecraft.class_7923

object PokeBagMenuType {
    private val byItem = HashMap<class_1792, class_3917<PokeBagMenu>>()

    val SMALL_POKE_BAG: class_3917<PokeBagMenu> = register("small_poke_bag", DeltaItems.SMALL_BAG)
    val MEDIUM_POKE_BAG: class_3917<PokeBagMenu> = register("medium_poke_bag", DeltaItems.MEDIUM_BAG)
    val LARGE_POKE_BAG: class_3917<PokeBagMenu> = register("large_poke_bag", DeltaItems.LARGE_BAG)
    val HUGE_POKE_BAG: class_3917<PokeBagMenu> = register("huge_poke_bag", DeltaItems.HUGE_BAG)
    val GIANT_POKE_BAG: class_3917<PokeBagMenu> = register("giant_poke_bag", DeltaItems.GIANT_BAG)
    val AETHER_BACKPACK: class_3917<PokeBagMenu> = register("aether_backpack", DeltaItems.AETHER_BACKPACK)
    val PLASMA_BAG: class_3917<PokeBagMenu> = register("plasma_bag", DeltaItems.PLASMA_BAG)
    val FLARE_BAG: class_3917<PokeBagMenu> = register("flare_bag", DeltaItems.FLARE_BAG)
    val GEM_BAG: class_3917<PokeBagMenu> = register("gem_bag", DeltaItems.GEM_BAG)

    fun initialise() {}

    /** The menu type of a bag item; a bag without its own type is an error. */
    fun forBag(bag: PokeBagItem): class_3917<PokeBagMenu> =
        byItem[bag] ?: error("No bag menu for ${class_7923.field_41178.method_10221(bag)}")

    private fun register(path: String, bag: PokeBagItem): class_3917<PokeBagMenu> {
        val type = class_2378.method_10230(
            class_7923.field_41187,
            class_2960.method_60655("delta", path),
            class_3917({ id, inventory -> PokeBagMenu(id, inventory, class_1799(bag)) }, class_7701.field_40182),
        )
        byItem[bag] = type
        return type
    }
}
