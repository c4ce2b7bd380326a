/*
 * A block item built on class_1841, so its placing behaviour comes from that parent. Its only
 * addition is the DittoItem conversion to fallback, which keeps the count and sets the block's
 * method_9518 name.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1841
import net.minecraft.class_2248
import net.minecraft.class_9334

class SimpleDeltaPlaceOnWaterBlockItem(block: class_2248, val fallback: class_1792) :
    class_1841(block, class_1792.class_1793()),
    DittoItem {
    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        val converted = class_1799(fallback, stack.method_7947())
        converted.method_57379(class_9334.field_50239, method_7711().method_9518())
        return converted
    }
    override fun getVanillaItem(): class_1792 = fallback
}
