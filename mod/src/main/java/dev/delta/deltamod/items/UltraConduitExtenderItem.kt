/*
 * Item that also implements DittoItem and reports one fixed vanilla item both from getVanillaItem
 * and in the stacks from getVanillaItemStack.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_9334

/**
 * Block item for the Ultra Conduit Extender, shown to vanilla as named chiseled stone bricks.
 */
class UltraConduitExtenderItem : class_1792(class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 = class_1802.field_8525

    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        // Only the count is carried over from the given stack; any other components are dropped,
        // and a fixed literal name is set.
        return class_1799(class_1802.field_8525, stack.method_7947()).apply {
            method_57379(class_9334.field_50239, class_2561.method_43470("Ultra Conduit Extender"))
        }
    }
}
