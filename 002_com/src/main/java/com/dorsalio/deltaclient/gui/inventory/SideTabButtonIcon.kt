/*
 * Side-tab icon kinds, either an item stack or a texture resource, matched exhaustively.
 */
package com.dorsalio.deltaclient.gui.inventory

import net.minecraft.class_1799
import net.minecraft.class_2960

internal sealed interface SideTabButtonIcon {
    data class Item(val stack: class_1799) : SideTabButtonIcon
    data class Texture(val resource: class_2960) : SideTabButtonIcon
}
