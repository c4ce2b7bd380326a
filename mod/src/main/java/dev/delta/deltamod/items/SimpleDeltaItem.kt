/*
 * A plain item whose only behaviour comes from DittoItem: it converts to fallback, keeping the
 * count from method_7947 and carrying over no other component.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1792
import net.minecraft.class_1799

class SimpleDeltaItem(
    properties: class_1792.class_1793,
    val fallback: class_1792,
) : class_1792(properties), DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(fallback, stack.method_7947())

    override fun getVanillaItem(): class_1792 = fallback
}
