/*
 * Holds one reward line; every field has a default, so it needs no arguments.
 */
package com.dorsalio.deltaclient.gui.wiki

data class WikiRewardRow(
    val name: String = "",
    val value: String = "",
    val item: String? = null,
    val data: Int = 0,
    val rotatingItems: List<WikiItem> = emptyList()
)
