/*
 * Holds one spoiler entry with optional rewards, portraits, items and recipes; its spoilers field
 * reuses this type, so entries nest as a tree of any depth.
 */
package com.dorsalio.deltaclient.gui.wiki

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
    val cookingRecipes: List<WikiCookingRecipe>? = null
)
