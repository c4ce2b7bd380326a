/*
 * Holds the nested content of a collapsible wiki spoiler section.
 */
package com.dorsalio.deltaclient.gui.wiki

/**
 * Each optional list stays null when absent, and spoilers nest recursively.
 */
data class WikiSpoiler(
    val title: String = "",
    val content: List<String> = emptyList(),
    val rewards: List<WikiRewardRow>? = null,
    val spoilers: List<WikiSpoiler>? = null,
    val portraits: List<WikiPortrait>? = null,
    val portraitsHeading: String? = null,
    val items: List<WikiItem>? = null,
    val itemsHeading: String? = null,
    val summary: WikiRewardRow? = null,
)
