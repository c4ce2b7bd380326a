package com.dorsalio.deltaclient.gui.wiki

/**
 * A block of content within a wiki article.
 *
 * @property heading  Optional heading shown above the text.
 * @property text     Body text content.
 * @property icon     Optional icon identifier.
 * @property iconData Optional icon data.
 * @property button   Optional button.
 * @property portraits Optional list of portraits.
 * @property spoilers Optional collapsible content rows.
 * @property items      Optional list of items.
 * @property itemsHeading Optional text shown above the items.
 * @property indentNestedSpoilers Whether nested spoiler rows are indented.
 */
data class WikiBlock(
    val heading: String? = null,
    val text: String = "",
    val icon: String? = null,
    val iconData: Int? = null,
    val button: WikiButton? = null,
    val portraits: List<WikiPortrait>? = null,
    val spoilers: List<WikiSpoiler>? = null,
    val items: List<WikiItem>? = null,
    val itemsHeading: String? = null,
    val indentNestedSpoilers: Boolean = true,
)
