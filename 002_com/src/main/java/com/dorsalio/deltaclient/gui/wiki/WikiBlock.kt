package com.dorsalio.deltaclient.gui.wiki

/** A content block of a wiki page. */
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
)
