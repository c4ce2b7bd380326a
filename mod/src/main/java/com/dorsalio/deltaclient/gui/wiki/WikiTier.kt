/*
 * Describes a named tier of portraits with an optional color and an expanded flag that defaults to
 * false.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiTier(
    val name: String = "",
    val color: String? = null,
    val expanded: Boolean = false,
    val pokemon: List<WikiPortrait> = emptyList()
)
