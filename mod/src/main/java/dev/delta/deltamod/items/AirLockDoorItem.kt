/*
 * The item of an air lock door: places the door. Players without the client see the item of the door's vanilla block, named with the literal name it was built with.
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

class AirLockDoorItem(block: class_2248, private val name: String) : class_1747(block, class_1792.class_1793()), DittoItem {
    override fun getVanillaItem(): class_1792 =
        (method_7711() as DittoBlock).getVanillaBlockState(method_7711().method_9564()).method_26204().method_8389()

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(getVanillaItem(), stack.method_7947()).apply {
            method_57379(class_9334.field_50239, class_2561.method_43470(name))
        }
}
