/*
 * Closed set of button icon kinds: an item stack or a texture resource, so a `when` over them
 * needs no else branch.
 */
package com.dorsalio.deltaclient.gui.inventory

import net.minecraft.class_1799
import net.minecraft.class_2960

internal sealed interface InventoryButtonIcon {
    data class Item(val stack: class_1799) : InventoryButtonIcon
    data class Texture(val resource: class_2960) : InventoryButtonIcon
}
