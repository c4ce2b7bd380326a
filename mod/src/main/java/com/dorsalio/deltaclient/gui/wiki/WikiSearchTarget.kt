/*
 * Points to a search target: section index or id, kind (default "section"), path and anchor.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiSearchTarget(
    val sectionIndex: Int? = null,
    val sectionId: String? = null,
    val kind: String = "section",
    val path: List<String>? = emptyList(),
    val anchor: String? = null
)
