/*
 * Opens a chisel menu when a server-side class_3222 player uses this item and that player's
 * profile marks a delta client. Every other player gets the stack back unchanged. Through
 * DittoItem, it maps itself to the fixed item class_1802.field_22023 and keeps the stack count.
 */
package dev.delta.deltamod.items

import dev.delta.deltamod.ditto.DittoItem
import dev.delta.deltamod.menu.ChiselMenu
import net.minecraft.class_1268
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747

class ChiselItem(properties: class_1792.class_1793) : class_1792(properties), DittoItem {
    override fun method_7836(level: class_1937, player: class_1657, hand: class_1268): class_1271<class_1799> {
        val stack = player.method_5998(hand)
        if (player is class_3222 && isDeltaClient(player)) {
            player.method_17355(
                class_747(
                    { containerId, playerInventory, _ ->
                        ChiselMenu(containerId, playerInventory)
                    },
                    class_2561.method_43471("container.delta.chisel"),
                ),
            )
        }
        // This value is returned on every path, whether or not the menu opened, so the stack in
        // the hand is left as it was.
        return class_1271.method_22427(stack)
    }

    override fun getVanillaItemStack(stack: class_1799): class_1799 =
        class_1799(class_1802.field_22023, stack.method_7947())

    override fun getVanillaItem(): class_1792 = class_1802.field_22023

    companion object {
        /**
         * Only the first value under the "deltaclient" profile property is read. A missing key
         * makes firstOrNull return null, so the check is false unless that value is exactly
         * "true".
         */
        private fun isDeltaClient(player: class_3222): Boolean =
            player.method_7334().properties.get("deltaclient")
                .firstOrNull()
                ?.value() == "true"
    }
}
