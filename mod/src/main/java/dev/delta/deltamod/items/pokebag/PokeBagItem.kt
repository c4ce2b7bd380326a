/*
 * Item for a bag that holds at most one per stack and has a given slot count and rarity. When a
 * server player whose profile says they run the Delta client uses it, the bag opens a menu built
 * around the held stack. For DittoItem it stands in as a fixed vanilla item and keeps the stack
 * count.
 */
package dev.delta.deltamod.items.pokebag

import dev.delta.deltamod.ditto.DittoItem
import dev.delta.deltamod.items.pokebag.inventory.PokeBagMenuProvider
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1814
import net.minecraft.class_1937
import net.minecraft.class_3222

/**
 * The Poké Bag is a storage item with a fixed number of slots.
 *
 * @param size Number of storage slots.
 * @param rarity Vanilla rarity shown in tooltip colouring.
 * @param stackMultiplier Stack size multiplier for this bag. Defaults to 1.
 */
class PokeBagItem(
    val size: Int,
    rarity: class_1814,
    val stackMultiplier: Int = 1
) : class_1792(class_1792.class_1793().method_7894(rarity).method_7889(1).method_24359()), DittoItem {

    /**
     * The menu provider is handed the bag's own stack, not a copy made here.
     */
    fun open(user: class_3222, stack: class_1799) {
        user.method_17355(PokeBagMenuProvider(stack))
    }

    /**
     * Opens the bag menu on use.
     * Only active when the player is running the Delta client mod.
     */
    override fun method_7836(world: class_1937, user: class_1657, hand: class_1268): class_1271<class_1799> {
        val stack = user.method_5998(hand)
        // On the client side the user is not a class_3222, so only the server opens the menu, and
        // only for players with the flag.
        if (user is class_3222 && isDeltaClient(user)) {
            open(user, stack)
        }
        // The same stack is returned whether or not the menu opened.
        return class_1271.method_22427(stack)
    }

    // Bags can't be put inside other item containers
    override fun method_31568(): Boolean = false

    /**
     * Only the item changes. A bag stack of count 1 becomes one of the vanilla item.
     */
    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(class_1802.field_8745, stack.method_7947())

    override fun getVanillaItem(): class_1792 = class_1802.field_8745

    companion object {
        /**
         * Reads the first "deltaclient" profile property. A missing property, or any value other
         * than exactly "true", gives false.
         */
        internal fun isDeltaClient(player: class_3222): Boolean =
            player.method_7334().properties.get("deltaclient").firstOrNull()?.value() == "true"
    }
}
