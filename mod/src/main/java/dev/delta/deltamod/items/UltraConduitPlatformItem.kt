/*
 * The item of the ultra conduit platform: places the platform. Players without the client see the item of the platform's vanilla block, named after this block.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoBlock
import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_9334

class UltraConduitPlatformItem(block: class_2248) : class_1747(block, class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 =
        (method_7711() as DittoBlock).getVanillaBlockState(method_7711().method_9564()).method_26204().method_8389()

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(getVanillaItem(), stack.method_7947()).apply {
            method_57379(class_9334.field_50239, method_7711().method_9518())
        }
}
