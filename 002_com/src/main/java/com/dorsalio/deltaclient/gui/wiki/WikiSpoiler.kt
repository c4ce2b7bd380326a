/*
 * Describes a titled wiki section of text lines, which can nest further sections of this same type
 * through spoilers.
 */
package com.dorsalio.deltaclient.gui.wiki

/**
 * Optional parts default to null rather than empty, so a missing part differs from an empty one.
 */
data class WikiSpoiler(
    val title: String = "",
    val content: List<String> = emptyList(),
    val rewards: List<WikiRewardRow>? = null,
    val spoilers: List<WikiSpoiler>? = null,
    val portraits: List<WikiPortrait>? = null,
    val portraitsHeading: String? = null,
    val items: List<WikiItem>? = null,
    val itemsHeading: String? = null
)
