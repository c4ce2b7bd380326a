/*
 * Binds a menu slot to a PokeBagContainer. The slot defers acceptance and per-item limits to the
 * container, and it caps how much one take removes from an oversized stack.
 */
package dev.delta.deltamod.items.pokebag.inventory

import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * A single slot of a poke bag menu, refusing items that cannot live inside a bag.
 */
class PokeBagSlot(private val bag: PokeBagContainer, slot: Int, x: Int, y: Int) : class_1735(bag, slot, x, y) {
    override fun method_7680(stack: class_1799): Boolean = bag.method_5437(method_34266(), stack)

    /**
     * Because this defers to method_58350, the per-item limit scales with the bag's multiplier.
     */
    override fun method_7676(stack: class_1799): Int = field_7871.method_58350(stack)

    // Oversized stacks are taken out at most one regular stack at a time.
    override fun method_7671(amount: Int): class_1799 {
        val slotStack = method_7677()
        // For example, with 200 of a 64-max item, a request for 200 removes 64; stacks at or below
        // their normal max pass the amount through unchanged.
        return if (!slotStack.method_7960() && slotStack.method_7947() > slotStack.method_7914()) {
            super.method_7671(amount.coerceAtMost(slotStack.method_7914()))
        } else {
            super.method_7671(amount)
        }
    }
}
