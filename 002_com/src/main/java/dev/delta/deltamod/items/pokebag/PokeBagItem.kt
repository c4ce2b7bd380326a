/*
 * Defines a single-stack item that carries a bag size and a stack multiplier, and acts on use only
 * for server players flagged by their profile. For those players it hands a PokeBagMenuProvider
 * built on the used stack to method_17355. Under DittoItem it reports class_1802.field_8745 as its
 * vanilla item.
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

class PokeBagItem(
    val size: Int,
    rarity: class_1814,
    val stackMultiplier: Int = 1,
) : class_1792(class_1792.class_1793()
    .method_7894(rarity)
    .method_7889(1)
    .method_24359()), DittoItem {

    fun open(user: class_3222, stack: class_1799) {
        user.method_17355(PokeBagMenuProvider(stack))
    }

    override fun method_7836(
        world: class_1937,
        user: class_1657,
        hand: class_1268
    ): class_1271<class_1799> {
        val stack = user.method_5998(hand)
        // Any other user, including every non-class_3222 player, gets nothing opened, but the use
        // still returns the held stack.
        if (user is class_3222 && user.isDeltaClient) open(user, stack)
        return class_1271.method_22427(stack)
    }

    override fun method_31568(): Boolean {
        return false
    }

    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // Only the item and the count carry over; nothing else from the bag stack is copied into
        // the new stack.
        return class_1799(class_1802.field_8745, stack.method_7947())
    }

    override fun getVanillaItem(): class_1792 {
        return class_1802.field_8745
    }

    companion object {
        private val class_3222.isDeltaClient get(): Boolean {
            val properties = method_7334().properties["deltaclient"]
            // Only the first value under "deltaclient" is checked, so a missing key or any first
            // value other than "true" yields false.
            return properties.firstOrNull()?.value == "true"
        }
    }
}
