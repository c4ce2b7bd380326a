/*
 * Holds the display data for one wiki item; every constructor parameter has a default, so an item
 * can be built from any subset of fields.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiItem(
    val item: String = "minecraft:paper",
    val data: Int = 0,
    val name: String = "",
    val tooltip: List<String> = emptyList(),
    val nameKey: String? = null,
)
