/*
 * Holds a portrait's species, aspects, name and tooltip lines.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiPortrait(
    val species: String = "",
    val aspects: List<String> = emptyList(),
    val name: String = "",
    val tooltip: List<String> = emptyList(),
)
