package com.dorsalio.deltaclient.gui.wiki

/** Call-to-action content. */
data class WikiCta(
    val label: String = "",
    val href: String = "",
    val newTab: Boolean = true,
)
