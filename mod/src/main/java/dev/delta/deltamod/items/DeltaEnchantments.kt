/*
 * Checks item stacks for an enchantment by registry key, with a shortcut for the ice walker key on
 * one equipment slot of a living entity.
 */
package dev.delta.deltamod.items

import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1887
import net.minecraft.class_2960
import net.minecraft.class_5321
import net.minecraft.class_7924

object DeltaEnchantments {
    val ICE_WALKER: class_5321<class_1887> = class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("delta", "icewalker"))

    fun has(stack: class_1799, enchantment: class_5321<class_1887>): Boolean {
        // An empty stack is false at once; otherwise any enchantment entry matching the key
        // counts, whatever its level.
        return stack.method_7960().not() && stack.method_58657().method_57534().any { it.method_40225(enchantment) }
    }

    @JvmStatic
    fun hasIceWalker(entity: class_1309) =
        has(entity.method_6118(class_1304.field_6166), ICE_WALKER)
}
