/*
 * Plain data for one cooking recipe; ingredients and seasonings are lists of item lists.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiCookingRecipe(
    val tier: Int = 0,
    val effect: String = "",
    val ingredients: List<List<WikiItem>> = emptyList(),
    val seasonings: List<List<WikiItem>> = emptyList(),
    val result: WikiItem? = null,
)
