/*
 * Search index root: a version, default 3, and nullable entries defaulting empty.
 */
package com.dorsalio.deltaclient.gui.wiki

internal data class WikiSearchIndex(
    val version: Int = 3,
    val entries: List<WikiSearchEntry>? = emptyList()
)
