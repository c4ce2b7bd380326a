package com.dorsalio.deltaclient.gui.wiki

/** Hero block of a page. */
data class WikiHero(
    val image: String = "",
    val title: String = "",
    val subtitle: String? = null,
)
