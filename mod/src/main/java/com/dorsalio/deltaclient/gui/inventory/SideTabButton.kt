package com.dorsalio.deltaclient.gui.inventory

/**
 * Same shape as InventoryButton but with a side-tab icon; internal, so SideTabsRenderable can list them.
 */
internal data class SideTabButton(
    val icon: SideTabButtonIcon,
    val command: String,
    val tooltip: String,
)
