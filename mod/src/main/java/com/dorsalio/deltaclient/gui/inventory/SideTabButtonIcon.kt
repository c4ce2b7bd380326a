/*
 * A sealed choice of tab icon: either an item stack, or a texture whose optional fallback defaults
 * to null.
 */
package com.dorsalio.deltaclient.gui.inventory

import net.minecraft.class_1799
import net.minecraft.class_2960

sealed interface SideTabButtonIcon {
    data class Item(val stack: class_1799) : SideTabButtonIcon
    data class Texture(
        val resource: class_2960,
        val fallback: class_2960? = null,
    ) : SideTabButtonIcon
}
