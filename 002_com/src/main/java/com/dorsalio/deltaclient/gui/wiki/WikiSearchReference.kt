/*
 * Data record for one search hit: page, section, context text, optional pool, percent and target.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiSearchReference(
    val pageId: String = "",
    val pageTitle: String = "",
    val sectionTitle: String = "",
    val context: String = "",
    val pool: String? = null,
    val percent: Float? = null,
    val target: WikiSearchTarget? = null
)
