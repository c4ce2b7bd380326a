/*
 * The item of a cave block, with a display name given by CaveItems. Players without the client
 * see the fallback item, named with that display name.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_9334

class CaveBlockItem(
    block: class_2248,
    private val fallback: class_1792,
    private val displayName: String
) : class_1747(block, class_1792.class_1793()), DittoItem {
    override fun method_7864(stack: class_1799): class_2561 = class_2561.method_43470(displayName)

    override fun getVanillaItem(): class_1792 = fallback

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(fallback, stack.method_7947()).apply {
            method_57379(class_9334.field_50239, class_2561.method_43470(displayName))
        }
}
