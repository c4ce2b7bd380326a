/*
 * The ultra conduit: inserted into an ultra conduit platform to power it. Players without the client see the vanilla item named after it.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2561
import net.minecraft.class_9334

class UltraConduitItem : class_1792(class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 = class_2246.field_10502.method_8389()

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(getVanillaItem(), stack.method_7947()).apply {
            method_57379(class_9334.field_50239, class_2561.method_43470("Ultra Conduit"))
        }
}
