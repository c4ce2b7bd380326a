package com.dorsalio.deltaclient.gui.wiki

/**
 * A navigation target inside the wiki.
 *
 * @param pageId which page to open.
 * @param sectionTitle the section to open.
 * @param entryName the entry in the section to show.
 * @param target the search target connected to the link.
 */
data class WikiDeepLink(
    val pageId: String,
    val sectionTitle: String = "",
    val entryName: String = "",
    val target: WikiSearchTarget? = null,
)
