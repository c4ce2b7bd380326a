/*
 * A plain item whose fallback stack is a vanilla item with the same count. That stack is named by
 * this item's own translation key and shows the label text when the key does not resolve.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_9334

internal class MineralItem(private val fallback: class_1792, private val label: String) :
    class_1792(class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 = fallback

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(fallback, stack.method_7947()).also { display ->
            display.method_57379(class_9334.field_50239, class_2561.method_48321(method_7876(), label))
        }
}
