package com.dorsalio.deltaclient.network.wiki

/** A wiki page entry. */
data class WikiPageInfo(
    val id: String,
    val title: String,
    val icon: String = "",
)
