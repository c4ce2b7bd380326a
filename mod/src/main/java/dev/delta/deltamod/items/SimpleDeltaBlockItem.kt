/*
 * A block item that converts to fallback through DittoItem, keeping the count and setting the
 * block's method_9518 name on the new stack. Its method_7712 can also refuse a placement that
 * ClaimPermissions rejects.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.compat.ClaimPermissions
import dev.delta.deltamod.ditto.DittoItem
import net.minecraft.class_1269
import net.minecraft.class_1747
import net.minecraft.class_1750
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2248
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_9334

class SimpleDeltaBlockItem(
    block: class_2248,
    val fallback: class_1792,
    private val requiresClaimForPlacement: Boolean = false,
) : class_1747(block, class_1792.class_1793()), DittoItem {
    override fun method_7712(context: class_1750): class_1269 {
        val player = context.method_8036()
        // Only class_3222 players are checked. When the flag is false (the default), or when
        // anyone else places the block, placement goes straight to super.
        if (requiresClaimForPlacement && player is class_3222) {
            val pos = context.method_8037()
            if (!ClaimPermissions.canPlaceProtectedBlock(player, pos)) {
                player.method_7353(class_2561.method_43470("You can only place this inside a claim where you have permission to build."), true)
                // It returns before super is called, so no block is placed after the message is
                // shown.
                return class_1269.field_5814
            }
        }
        return super.method_7712(context)
    }

    override fun getVanillaItemStack(stack: class_1799): class_1799 {
        val converted = class_1799(fallback, stack.method_7947())
        converted.method_57379(class_9334.field_50239, method_7711().method_9518())
        return converted
    }
    override fun getVanillaItem(): class_1792 = fallback
}
