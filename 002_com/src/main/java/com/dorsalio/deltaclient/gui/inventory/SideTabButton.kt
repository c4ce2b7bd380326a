package com.dorsalio.deltaclient.gui.inventory

/**
 * Same shape as InventoryButton but with a side-tab icon; private, so visible only in this file.
 */
private data class SideTabButton(
    val icon: SideTabButtonIcon,
    val command: String,
    val tooltip: String,
)
