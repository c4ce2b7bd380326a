/*
 * Describes one searchable wiki entry whose kind defaults to "page"; its three list fields are
 * typed nullable, so callers must handle null even though they default to empty.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiSearchEntry(
    val id: String = "",
    val kind: String = "page",
    val name: String = "",
    val aliases: List<String>? = emptyList(),
    val searchText: String = "",
    val iconItem: String? = null,
    val iconData: Int = 0,
    val species: String? = null,
    val aspects: List<String>? = emptyList(),
    val references: List<WikiSearchReference>? = emptyList()
)
