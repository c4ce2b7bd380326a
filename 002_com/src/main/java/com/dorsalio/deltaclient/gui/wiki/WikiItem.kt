package com.dorsalio.deltaclient.gui.wiki

/**
 * All fields have defaults, so a JSON object that omits keys still deserializes, with paper as the
 * fallback item.
 */
data class WikiItem(
    val item: String = "minecraft:paper",
    val data: Int = 0,
    val name: String = "",
    val tooltip: List<String> = emptyList(),
)
