/*
 * Record pairing a button icon with a command string and tooltip text.
 */
package com.dorsalio.deltaclient.gui.inventory

private data class InventoryButton(
    val icon: InventoryButtonIcon,
    val command: String,
    val tooltip: String,
)
