/*
 * Places its block like any block item but presents a different vanilla item as its fallback. The
 * fallback stack keeps the original count and gets a name built from this block's translation key,
 * showing label when that key has no translation.
 */
package dev.delta.deltamod.blocks

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_9334

internal class MineralBlockItem(block: class_2248, private val fallback: class_1792, private val label: String) :
    class_1747(block, class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 = fallback

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(fallback, stack.method_7947()).also { display ->
            display.method_57379(class_9334.field_50239, class_2561.method_48321(method_7711().method_9539(), label))
        }
}
